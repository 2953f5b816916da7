package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;

/**
 * A button of a Window: its name, whether pressing it beeps, and its caption.
 */
@AllArgsConstructor
public class Button {

    @XmlAttribute
    @Attribute(name = "Name", required = false)
    private String name;

    @XmlAttribute
    @Attribute(name = "KeyBeep", required = false)
    private String keyBeep;

    @XmlValue
    @Text(required = false)
    private String value;
}
