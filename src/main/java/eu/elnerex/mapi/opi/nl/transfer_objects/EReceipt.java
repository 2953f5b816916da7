/*
 * Holds an e-receipt URL as the element text and its integer UrlResult attribute, which status()
 * turns into an EReceiptUrlStatus.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.payment.eReceipt.EReceiptUrlStatus;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.Getter;
import lombok.experimental.Accessors;

@Accessors(fluent = true)
public class EReceipt
{
	@XmlAttribute
	@Attribute(name = "UrlResult", required = false)
	private Integer status;

	@Getter
	@XmlValue
	@Text(required = false)
	private String url;

	public EReceiptUrlStatus status()
	{
		// The attribute holds a number, which is turned into its decimal text before the status
		// lookup; for example, a UrlResult of 2 is looked up as "2".
		return EReceiptUrlStatus.findByValue(this.status.toString());
	}

	@Override
	public String toString()
	{
		// Takes the status from status(), so toString shows the converted status and not the raw
		// number.
		return "EReceipt{url ='" + this.url + "', status ='" + status() + "'";
	}
}
