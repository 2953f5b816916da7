package eu.elnerex.mapi.core.payment;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Data the German calibration law (Eichrecht) requires on an EV charging receipt: the signed
 * meter data set and the public key that verifies it.
 */
@Root(name = "GermanEichrecht")
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class GermanEichrecht {
    @Element(name = "SignedMeterValues", required = false)
    private String signedMeterValues;

    @Element(name = "PublicKey", required = false)
    private String publicKey;
}
