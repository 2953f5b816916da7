package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

import lombok.AllArgsConstructor;

/**
 * The button on a Window's bottom line, by name.
 */
@AllArgsConstructor
public class BottomLineButton {

    @XmlAttribute
    @Attribute(name = "Name", required = false)
    private String name;
}
