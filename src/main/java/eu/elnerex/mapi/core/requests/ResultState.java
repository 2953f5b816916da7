/*
 * Enumerates result states, each tied to a wire name that toString returns and from parses back.
 */
package eu.elnerex.mapi.core.requests;

public enum ResultState {
    SUCCESS("Success"),
    FAILURE("Failure"),
    PARTIAL_FAILURE("PartialFailure"),
    DEVICE_UNAVAILABLE("DeviceUnavailable"),
    MANAGEMENT("Management"),
    DEVICE_CONFIGURATION_FAILURE("DeviceConfigurationFailed"),
    TIMED_OUT("TimedOut"),
    ABORTED("Aborted"),
    FORMAT_ERROR("FormatError"),
    PARSING_ERROR("ParsingError"),
    VALIDATION_ERROR("ValidationError"),
    MISSING_MANDATORY_DATA("MissingMandatoryData"),
    BUSY("Busy"),
    UNKNOWN("Unknown"),
    PC_COMMUNICATION_FAILED("PcConfigurationFailed"),
    NO_ACTIVE_PAYMENT("NoActivePayment"),
    PAYMENT_ONGOING("PaymentOnGoing"),
    RECEIPT_CALL_FAILED("ReceiptCallFailed"),
    PRINT_LAST_TICKET("PrintLastTicket"),
    COMMUNICATION_ERROR("CommunicationError"),
    TERMINAL_ALREADY_ACTIVATED("AlreadyActivated");

    private final String name;

    ResultState(String name) {
        this.name = name;
    }

    /**
     * Compares the input case-insensitively against each wire name, not against the constant name,
     * and falls back to UNKNOWN for null or unmatched text. For example, from("timedout") gives
     * TIMED_OUT, while from("TIMED_OUT") gives UNKNOWN because of the underscore. Because all wire
     * names are distinct, from(state.toString()) returns state for every constant.
     */
    public static ResultState from(String name) {
        if (name != null) {
            for (ResultState value : values()) {
                if (value.name.equalsIgnoreCase(name)) {
                    return value;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns the wire name, so logging and string concatenation show "TimedOut" rather than
     * TIMED_OUT; Enum.name() still gives the constant name.
     */
    @Override
    public String toString() {
        return name;
    }
}
