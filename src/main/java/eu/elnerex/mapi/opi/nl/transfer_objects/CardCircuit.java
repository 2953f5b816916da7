/*
 * A card circuit name carried as element text, with optional DisplayName and Module attributes.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class CardCircuit {

    /**
     * This is the element's text. The accessors expose it alongside the two attributes, and each
     * returns null when its value is absent.
     */
    @XmlValue
    @Text(required = false)
    private String cardCircuit;

    @XmlAttribute
    @Attribute(name = "DisplayName", required = false)
    private String displayName;

    @XmlAttribute
    @Attribute(name = "Module", required = false)
    private String module;

    public String displayName() {
        return displayName;
    }

    public String module() {
        return module;
    }

    public String cardCircuit() {
        return cardCircuit;
    }
}
