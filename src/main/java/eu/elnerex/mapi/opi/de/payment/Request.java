package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.result.privateData.PrivateData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * What the OPI-DE requests from the POS share. The factories of the subclasses fill the fields
 * directly; unset ones are left out of the XML.
 */
public abstract class Request {

    @Attribute(name = "RequestType", required = false)
    protected RequestType requestType;

    @Attribute(name = "WorkstationID", required = false)
    protected String workstationId = Workstation.id("");

    @Attribute(name = "RequestID", required = false)
    protected String requestId;

    /**
     * "true": device requests come back on this connection (single socket).
     */
    @Attribute(name = "ElmeTunnelCallback", required = false)
    protected String elmeTunnelCallback;

    @Attribute(name = "Agent", required = false)
    protected String agent;

    @Attribute(name = "ElmePath", required = false)
    protected String elmePath;

    @Element(name = "POSdata", required = false)
    protected POSData posData;

    @Element(name = "TotalAmount", required = false)
    protected TotalAmount totalAmount;

    @Element(name = "PrivateData", required = false)
    protected PrivateData privateData;

    public POSData getPosData() {
        return posData;
    }

    public String requestId() {
        return requestId;
    }
}
