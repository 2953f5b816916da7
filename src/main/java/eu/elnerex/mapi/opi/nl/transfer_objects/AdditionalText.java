package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.jakarta.xml.bind.annotation.XmlAttribute;
import hidden.jakarta.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;

/**
 * The constructor takes (text, type) in field order. The text becomes the element body and type
 * goes in the Type attribute.
 */
@AllArgsConstructor
public class AdditionalText {

    @XmlValue
    @Text(required = false)
    private String text;

    @XmlAttribute
    @Attribute(name = "Type", required = false)
    private String type;
}
