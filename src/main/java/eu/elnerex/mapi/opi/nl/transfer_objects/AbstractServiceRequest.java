/*
 * Base class for service requests that adds optional POS data, private data, a tracking ID and a
 * setup URL to the shared message attributes. posData and privateData have chainable setters that
 * return this request, typed as the base class.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;

import java.math.BigInteger;

import lombok.AllArgsConstructor;
import lombok.Builder.Default;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
public abstract class AbstractServiceRequest extends AbstractMessage {

    @XmlElement
    @Element(name = "POSdata", required = false)
    @Default
    private PosData posData = new PosData();

    @XmlElement
    @Element(name = "PrivateData", required = false)
    private PrivateData privateData;

    @XmlElement
    @Element(name = "TrackingId", required = false)
    private BigInteger trackingId;

    @XmlElement
    @Element(name = "SetupUrl", required = false)
    private String setupUrl;

    public PosData posData() {
        return posData;
    }

    /**
     * Replaces the POS data and returns this object, so calls can be chained after it.
     */
    public AbstractServiceRequest posData(final PosData posData) {
        this.posData = posData;
        return this;
    }

    public PrivateData privateData() {
        return privateData;
    }

    public AbstractServiceRequest privateData(final PrivateData privateData) {
        this.privateData = privateData;
        return this;
    }
}
