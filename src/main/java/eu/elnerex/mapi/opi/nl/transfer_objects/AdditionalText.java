/*
 * A text value with an optional Type attribute, mapped for JAXB and Simple XML. It has only an
 * all-arguments constructor and no accessors.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class AdditionalText {

    @XmlValue
    @Text(required = false)
    private String text;

    @XmlAttribute
    @Attribute(name = "Type", required = false)
    private String type;
}
