/*
 * An event with an optional EventType attribute and optional EventData holding private data.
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
public class Event
{
	@XmlAttribute
	@Attribute(name = "EventType", required = false)
	private EventType type;

	@XmlElement
	@Element(name = "EventData", required = false)
	private EventData eventData;

	/**
	 * The attribute text has to match the constant name exactly; WindowResponse is the only one.
	 */
	enum EventType
	{
		WindowResponse
	}

}
