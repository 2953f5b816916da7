/*
 * Base of terminal responses read from XML with Simple XML annotations, holding the fields every
 * response shares. The OverallResult attribute is required; RequestType and OriginalHeader are
 * optional and stay null when absent. Subclasses add their own fields, and the accessors return
 * the parsed values unchanged.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.OriginalHeader;
import eu.elnerex.mapi.core.requests.ResultState;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public abstract class Response {

    @Attribute(name = "OverallResult")
    protected ResultState overallResult;

    @Attribute(name = "RequestType", required = false)
    protected RequestType requestType;

    @Element(name = "OriginalHeader", required = false)
    protected OriginalHeader originalHeader;

    @Override
    public String toString() {
        // Goes through the accessors rather than the fields, so a subclass that overrides an
        // accessor changes what is printed here.
        return "Response(" +
                "overallResult=" + overallResult() +
                ", requestType=" + requestType() +
                ", originalHeader=" + originalHeader() +
                ")";
    }

    /**
     * Result state of the request execution.
     */
    public ResultState overallResult() {
        return overallResult;
    }

    /**
     * MAPI request type determines which context this object belongs
     */
    public RequestType requestType() {
        return requestType;
    }

    public OriginalHeader originalHeader() {
        return originalHeader;
    }
}
