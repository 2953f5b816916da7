package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Terminal to POS, in the middle of a flow: show or print the Output, or ask for Input. The POS
 * answers each with a DeviceResponse carrying the same RequestID.
 */
@Root(name = "DeviceRequest")
public class DeviceRequest {

    @Attribute(name = "RequestType", required = false)
    private RequestType requestType;

    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @Attribute(name = "WorkstationID", required = false)
    private String workstationId;

    @Element(name = "Output", required = false)
    private Output output;

    @Element(name = "Input", required = false)
    private Input input;

    public RequestType requestType() {
        return requestType;
    }

    public String requestId() {
        return requestId;
    }

    public String workstationId() {
        return workstationId;
    }

    public Output output() {
        return output;
    }

    public Input input() {
        return input;
    }
}
