/*
 * XML ServiceResponse message built on the shared response base. Every child element is optional,
 * so a response carries only the parts that apply, such as an overall status, a shift
 * reconciliation, the card circuit list, pre-authorisation administration, private data, Flexo, a
 * window reply or a tunnel. Lombok generates the super-builder, both constructors and fluent
 * getters for all fields.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.request.Flexo;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.math.BigInteger;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(fluent = true)
@Getter
@XmlRootElement
@Root(name = "ServiceResponse")
public class ServiceResponse extends AbstractResponse
{
    @XmlElement
    @Element(name = "OverallStatus", required = false)
    private OverallStatus overallStatus;
    
    @XmlElement
    @Element(name = "Reconciliation", required = false)
    private Reconciliation reconciliation;
    
    @XmlElement
    @Element(name = "CardCircuitCollection", required = false)
    private ResponseCardCircuitCollection cardCircuitCollection;
    
    @XmlElement
    @Element(name = "PreAuthorisationAdministration", required = false)
    private PreAuthorisationAdministration preAuthorisationAdministration;
    
    @XmlElement
    @Element(name = "PrivateData", required = false)
    private PrivateData privateData;
    
    @XmlElement
    @Element(name = "Flexo", required = false)
    private Flexo flexo;

    /** Online agent: how the screen ended, or the card's answer to the command. */
    @XmlElement
    @Element(name = "WindowResponse", required = false)
    private WindowResponse windowResponse;

    @XmlElement
    @Element(name = "Tunnel", required = false)
    private Tunnel tunnel;
    
    /**
     * Bound as a BigInteger, so the TrackingId text must be a whole number, of any size, for
     * parsing to succeed.
     */
    @XmlElement
    @Element(name = "TrackingId", required = false)
    private BigInteger trackingId;
    
    @XmlElement
    @Element(name = "ChallengeUrl", required = false)
    private String challengeUrl;
    
    @XmlElement
    @Element(name = "ProcessState", required = false)
    private String processState;
    
    /**
     * Read from the ResultState element even though the field and its fluent getter are named
     * setupStatusResultState, so callers use setupStatusResultState().
     */
    @XmlElement
    @Element(name = "ResultState", required = false)
    private String setupStatusResultState;
}
