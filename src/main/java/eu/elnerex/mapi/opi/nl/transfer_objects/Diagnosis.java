/*
 * Carries the optional decline reasons from the host and from the terminal, plus the module name.
 * It has only getters, so its values come from XML deserialization.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
public class Diagnosis
{

	@XmlAttribute
	@Attribute(name = "HostDeclineReason", required = false)
	private String hostDeclineReason;

	@XmlAttribute
	@Attribute(name = "Module", required = false)
	private String module;

	@XmlAttribute
	@Attribute(name = "TerminalDeclineReason", required = false)
	private String terminalDeclineReason;
}
