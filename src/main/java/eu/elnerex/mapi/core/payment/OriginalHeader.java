package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.requests.ResultState;

import org.simpleframework.xml.Attribute;

/**
 * Header of the earlier request that a response refers to (e.g. the answer to a repeat last
 * message). The attributes are kept as wire text and turned into enums when read.
 */
public class OriginalHeader {

    @Attribute(name = "WorkstationID", required = false)
    private String workstationId;

    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @Attribute(name = "RequestType", required = false)
    private String requestType;

    @Attribute(name = "OverallResult", required = false)
    private String overallResult;

    public String requestId() {
        return requestId;
    }

    /**
     * Null when the attribute is absent or names no known request type.
     */
    public RequestType requestType() {
        return requestType == null ? null : RequestType.findByValue(requestType).orElse(null);
    }

    /**
     * UNKNOWN when the attribute is absent or unknown.
     */
    public ResultState overallResult() {
        return ResultState.from(overallResult);
    }

    @Override
    public String toString() {
        return "OriginalHeader(workstationId=" + workstationId + ", requestId=" + requestId +
                ", requestType=" + requestType + ", overallResult=" + overallResult + ")";
    }
}
