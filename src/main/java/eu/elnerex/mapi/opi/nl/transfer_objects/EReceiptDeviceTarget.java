package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.response.result.DeviceTarget;

import hidden.jakarta.xml.bind.annotation.XmlAttribute;
import hidden.jakarta.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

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
	 * valueOf needs the stored text to equal a constant name exactly. Otherwise it throws
	 * IllegalArgumentException, or NullPointerException when the text is null.
	 */
	public DeviceTarget deviceTarget()
	{
		return DeviceTarget.valueOf(deviceTarget);
	}
}
