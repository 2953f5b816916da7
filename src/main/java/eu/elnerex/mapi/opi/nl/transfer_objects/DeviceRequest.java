/*
 * The root DeviceRequest message, which adds an optional output part and an optional input part to
 * the fields inherited from AbstractMessage.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

@Getter
@Accessors(fluent = true)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@Root(name = "DeviceRequest")
public class DeviceRequest extends AbstractMessage
{
	@XmlElement
	@Element(name = "Output", required = false)
	private Output output;

	@XmlElement
	@Element(name = "Input", required = false)
	private Input input;

	public boolean hasCustomerDisplayOutput()
	{
		// True only when an output exists and at least one of its main or sub text is set; an
		// output carrying neither counts as nothing to show to the customer.
		return this.output != null && (this.output.mainText() != null || this.output.subText() != null);
	}
}
