/*
 * A named logo image whose BitmapData is a child element and whose Name is an attribute, both
 * optional in XML.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
public class LogoBitmap
{
	@XmlAttribute
	@Attribute(name = "Name", required = false)
	private String name;

	@XmlElement
	@Element(name = "BitmapData", required = false)
	private BitmapData bitmapData;
}
