package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.response.result.DeviceTarget;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class EReceiptDeviceTarget
{
	@XmlValue
	@Text(required = false)
	private String deviceTarget;

	@XmlAttribute
	@Attribute(name = "Version", required = false)
	private String version;

	public EReceiptDeviceTarget(final DeviceTarget target)
	{
		this.deviceTarget = target.toString();
	}

	public EReceiptDeviceTarget(final DeviceTarget target, final String version)
	{
		this.deviceTarget = target.toString();
		this.version = version;
	}

	public String version()
	{
		return version;
	}

	/**
	 * The stored text is the wire name the constructors took from toString(); null or unknown text
	 * gives null.
	 */
	public DeviceTarget deviceTarget()
	{
		return DeviceTarget.from(deviceTarget);
	}
}
