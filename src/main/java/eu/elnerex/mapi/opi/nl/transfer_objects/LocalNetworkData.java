/*
 * The network settings of a device, as one DHCP flag and optional address, mask, gateway and two
 * DNS entries, all sent as child elements.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@AllArgsConstructor
@NoArgsConstructor
@Builder(access = AccessLevel.PUBLIC)
@Getter
@Accessors(fluent = true)
public class LocalNetworkData
{

	/**
	 * A primitive boolean that, with no required=false, is a required element for Simple XML; the
	 * no-argument constructor leaves it false.
	 */
	@XmlElement
	@Element(name = "Dhcp")
	private boolean dhcp;

	@XmlElement
	@Element(name = "IPAddress", required = false)
	private String ipAddress;

	@XmlElement
	@Element(name = "SubnetMask", required = false)
	private String subnetMask;

	@XmlElement
	@Element(name = "Gateway", required = false)
	private String gateway;

	@XmlElement
	@Element(name = "DNS1", required = false)
	private String dns1;

	@XmlElement
	@Element(name = "DNS2", required = false)
	private String dns2;
}
