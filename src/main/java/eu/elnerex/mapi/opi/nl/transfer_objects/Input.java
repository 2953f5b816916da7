/*
 * Models device input: a target and result as attributes, an optional command, and typed string,
 * number or boolean values. Only the target and command have getters.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * Deserializers need this private no-argument constructor; building in code goes through the
 * public builder.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder(access = AccessLevel.PUBLIC)
@Accessors(fluent = true)
public class Input
{
	@Getter
	@XmlAttribute
	@Attribute(name = "InDeviceTarget", required = false)
	private String inDeviceTarget;

	@Getter
	@XmlElement
	@Element(name = "Command", required = false)
	private Command command;

	/**
	 * It has no getter, so inResult and the value fields below are set through the builder and
	 * read only as XML.
	 */
	@XmlAttribute
	@Attribute(name = "InResult", required = false)
	private String inResult;

	@XmlElement
	@Element(name = "InString", required = false)
	@Path("InputValue")
	private String inString;

	@XmlElement
	@Element(name = "InNumber", required = false)
	@Path("InputValue")
	private Integer inNumber;

	@XmlElement
	@Element(name = "InBoolean", required = false)
	@Path("InputValue")
	private Boolean inBoolean;
}
