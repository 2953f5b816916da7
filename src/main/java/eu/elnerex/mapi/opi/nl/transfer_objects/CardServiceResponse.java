/*
 * The root CardServiceResponse message. It carries the overall result and diagnosis from
 * AbstractResponse plus optional terminal, tender, private data, original header and Flexo
 * sections. Each section has a matching accessor, which returns null when the element is absent.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.request.Flexo;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@Root(name = "CardServiceResponse")
public class CardServiceResponse extends AbstractResponse {

    @XmlElement
    @Element(name = "Terminal", required = false)
    private TerminalResponse terminal;

    @XmlElement
    @Element(name = "Tender", required = false)
    private Tender tender;

    /**
     * Declared here on its own, because responses do not extend AbstractServiceRequest, which
     * holds the request-side PrivateData.
     */
    @XmlElement
    @Element(name = "PrivateData", required = false)
    private PrivateData privateData;

    @XmlElement
    @Element(name = "OriginalHeader", required = false)
    private OriginalHeader originalHeader;

    @XmlElement
    @Element(name = "Flexo", required = false)
    private Flexo flexo;

    public TerminalResponse terminal() {
        return terminal;
    }

    public Tender tender() {
        return tender;
    }

    public PrivateData privateData() {
        return privateData;
    }

    public OriginalHeader originalHeader() {
        return originalHeader;
    }

    public Flexo flexo() {
        return flexo;
    }
}
