package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.requests.ResultState;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * POS to terminal: the answer to a DeviceRequest, echoing its type, id and output target.
 */
@Root(name = "DeviceResponse")
public class DeviceResponse {

    @Attribute(name = "RequestType", required = false)
    private RequestType requestType;

    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @Attribute(name = "WorkstationID", required = false)
    private String workstationId;

    @Attribute(name = "OverallResult")
    private ResultState overallResult;

    @Element(name = "Output", required = false)
    private Output output;

    @Element(name = "Input", required = false)
    private Input input;

    /**
     * The output was shown or printed; input, when the request asked for some, is the cashier's
     * answer. The workstation id is the request's, or ours when it names none.
     */
    public DeviceResponse(DeviceRequest request, String workstationId, ResultState result, Input input) {
        this.requestType = request.requestType();
        this.requestId = request.requestId();
        this.workstationId = request.workstationId() != null ? request.workstationId() : workstationId;
        this.overallResult = result;
        if (request.output() != null) {
            this.output = new Output(request.output().deviceTarget(), result.toString(), null, null, null, null);
        }
        this.input = input;
    }
}
