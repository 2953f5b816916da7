package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.jakarta.xml.bind.annotation.XmlAttribute;
import hidden.org.simpleframework.xml.Attribute;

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
