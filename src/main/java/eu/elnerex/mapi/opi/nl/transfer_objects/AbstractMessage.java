/*
 * Holds the attributes that every request and response in this package shares. Each attribute is
 * mapped for both JAXB and Simple XML under one declared namespace. Subclasses extend it through
 * the Lombok super-builder. The accessors return the stored values, except requestType(), which
 * converts the raw string into a RequestType.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.util.Id;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;

import lombok.AllArgsConstructor;
import lombok.Builder.Default;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@NamespaceList(
        @Namespace(
                reference = "http://www.nrf-arts.org/IXRetail/namespace"))
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class AbstractMessage {

    /**
     * This field is final and initialised here, so the all-arguments constructor leaves it out and
     * every instance carries the same namespace value.
     */
    @XmlAttribute private final String xmlns = "http://www.nrf-arts.org/IXRetail/namespace";

    /** Transaction unique request ID */
    @XmlAttribute
    @Default
    @Attribute(name = "RequestID")
    private String requestId = Id.generate();

    /** ID of the workstation. */
    @XmlAttribute
    @Attribute(name = "WorkstationID", required = false)
    private String workstationId;

    /** Transaction reference number. */
    @XmlAttribute
    @Attribute(name = "ReferenceNumber", required = false)
    private Integer referenceNumber;

    @XmlAttribute
    @Attribute(name = "RequestType", required = false)
    protected String requestType;

    /**
     * Only Simple XML maps this field, since it has no JAXB annotation.
     */
    @Attribute(name = "E-Journal", required = false)
    private String eJournal;

    @XmlAttribute
    @Attribute(name = "ApplicationID", required = false)
    private String applicationID;

    public String xmlns() {
        return xmlns;
    }

    public String requestId() {
        return this.requestId;
    }

    public String workstationId() {
        return this.workstationId;
    }

    public Integer referenceNumber() {
        return this.referenceNumber;
    }

    public String eJournal() {
        return this.eJournal;
    }

    public String applicationID() {
        return this.applicationID;
    }

    /**
     * Looks up the raw string with findByValue and unwraps the result with get(), with no fallback
     * for a value that does not match.
     */
    public RequestType requestType() {
        return RequestType.findByValue(requestType).get();
    }
}
