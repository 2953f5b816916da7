/*
 * A value object for one command of a device input, read from and written to XML by both JAXB and
 * Simple XML, with each field mapped as an attribute or as the element text.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * Deserializers need this private no-argument constructor; force set to true lets Lombok create it
 * with fields left at null, so callers can only use the builder.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder(access = AccessLevel.PUBLIC)
@Getter
@Accessors(fluent = true)
public class Command
{

	@XmlAttribute
	@Attribute(name = "MinLength", required = false)
	private Integer minLength;

	@XmlAttribute
	@Attribute(name = "MaxLength", required = false)
	private Integer maxLength;

	@XmlAttribute
	@Attribute(name = "TimeOut", required = false)
	private Integer timeOut;

	/**
	 * The Lombok getter is turned off because the hand-written accessor below takes its place.
	 */
	@Getter(AccessLevel.NONE)
	@XmlAttribute
	@Attribute(name = "UnpredictableNumber", required = false)
	private String unpredictableNumber;

	/**
	 * The element's text content, as opposed to the attributes above.
	 */
	@XmlValue
	@Text(required = false)
	private String command;

	// The accessor name is part of the public API and keeps its spelling.
	public String unpredicatableNumber()
	{
		return unpredictableNumber;
	}
}
