/*
 * Describes extra receipt text: a device target, a type, a processing step and a list of
 * AdditionalText entries. All of them are optional in XML, and in code it is built through the
 * public builder.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * The all-args constructor is package-private, so code outside this package has to go through the
 * builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(access = AccessLevel.PUBLIC)
@Getter
@Accessors(fluent = true)
public class EReceiptAdditionalText
{
	@XmlElement
	@Element(name = "DeviceTarget", required = false)
	private EReceiptDeviceTarget deviceTarget;

	@XmlElement
	@Element(name = "Type", required = false)
	private String type;

	@XmlElement
	@Element(name = "ProcessingStep", required = false)
	private String processingStep;

	/**
	 * Inline means each entry is written as a repeated Text element straight under the parent,
	 * with no wrapping list element.
	 */
	@XmlElement
	@ElementList(entry = "Text", required = false, inline = true)
	private List<AdditionalText> text;
}
