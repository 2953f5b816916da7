/*
 * Identifies a device by hardware and serial number attributes, with the identification itself as
 * the element text. Instances come from XML or from the nested one-shot builder.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
public class Identification
{

	@XmlAttribute
	@Attribute(name = "Hardware", required = false)
	private String hardware;

	@XmlValue
	@Text(required = false)
	private String identification;

	@XmlAttribute
	@Attribute(name = "SerialNumber", required = false)
	private String serialNumber;

	/**
	 * Since it is nested, the builder can write straight to the private fields of a single
	 * instance it keeps, instead of collecting values and copying them.
	 */
	public static class Builder
	{
		private Identification underConstruction = new Identification();

		public Builder hardware(final String hardware)
		{
			this.underConstruction.hardware = hardware;
			return this;
		}

		public Builder serialNumber(final String serialNumber)
		{
			this.underConstruction.serialNumber = serialNumber;
			return this;
		}

		public Builder value(final String identification)
		{
			this.underConstruction.identification = identification;
			return this;
		}

		// Hands over the instance; the builder cannot be used again afterwards.
		public Identification build()
		{
			final var underConstruction = this.underConstruction;
			// Dropping the reference means a second build returns null and any setter called after
			// build throws NullPointerException, so a handed-out instance can never be changed
			// through this builder.
			this.underConstruction = null;
			return underConstruction;
		}
	}
}
