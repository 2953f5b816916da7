package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.jakarta.xml.bind.annotation.XmlAttribute;
import hidden.org.simpleframework.xml.Attribute;

/**
 * There is no explicit constructor or setter, so only deserialization sets the Name attribute.
 */
public class ButtonPressed {

    @XmlAttribute
    @Attribute(name = "Name", required = false)
    private String name;

    public String name() {
        return this.name;
    }
}
