package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

/**
 * Input block: in a DeviceRequest the command the terminal asks the cashier for ("GetAmount",
 * "GetConfirmation", "GetChar", ...); in the DeviceResponse the cashier's answer.
 */
public class Input {

    @Attribute(name = "InDeviceTarget", required = false)
    private String inDeviceTarget;

    @Attribute(name = "InResult", required = false)
    private String inResult;

    @Element(name = "Command", required = false)
    private String command;

    @Element(name = "InString", required = false)
    @Path("InputValue")
    private String inString;

    @Element(name = "InNumber", required = false)
    @Path("InputValue")
    private Integer inNumber;

    @Element(name = "InBoolean", required = false)
    @Path("InputValue")
    private Boolean inBoolean;

    public Input() {
    }

    /**
     * The answer to an input request; value is a String, Integer or Boolean, or null for an abort.
     */
    public Input(String inDeviceTarget, String inResult, Object value) {
        this.inDeviceTarget = inDeviceTarget;
        this.inResult = inResult;
        if (value instanceof Integer) {
            inNumber = (Integer) value;
        } else if (value instanceof Boolean) {
            inBoolean = (Boolean) value;
        } else if (value != null) {
            inString = value.toString();
        }
    }

    public String inDeviceTarget() {
        return inDeviceTarget;
    }

    public String inResult() {
        return inResult;
    }

    public String command() {
        return command;
    }
}
