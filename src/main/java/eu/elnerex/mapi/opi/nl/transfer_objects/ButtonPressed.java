/*
 * Records the Name attribute of a button press. It declares no constructor or setter, so the XML
 * mapping fills in the name.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

public class ButtonPressed {

    @XmlAttribute
    @Attribute(name = "Name", required = false)
    private String name;

    public String name() {
        return this.name;
    }
}
