package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.jakarta.xml.bind.annotation.XmlAttribute;
import hidden.jakarta.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * The button on a Window's bottom line: its name and caption.
 */
@NoArgsConstructor
@AllArgsConstructor
public class BottomLineButton {

    @XmlAttribute
    @Attribute(name = "Name", required = false)
    private String name;

    @XmlValue
    @Text(required = false)
    private String value;

    public String name() {
        return name;
    }

    public String value() {
        return value;
    }
}
