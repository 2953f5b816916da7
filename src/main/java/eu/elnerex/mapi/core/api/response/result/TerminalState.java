package eu.elnerex.mapi.core.api.response.result;

/**
 * value() is the text of the OPI TerminalStatus element.
 */
public enum TerminalState {
    IDLE("Idle"),
    BUSY("Busy"),
    MAINTENANCE("Maintenance"),
    OUT_OF_ORDER("OutOfOrder"),
    UNKNOWN("Unknown");

    private final String value;

    TerminalState(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive; null or unknown text gives UNKNOWN, never null.
     */
    public static TerminalState findByValue(String value) {
        for (TerminalState state : values()) {
            if (state.value.equalsIgnoreCase(value)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
