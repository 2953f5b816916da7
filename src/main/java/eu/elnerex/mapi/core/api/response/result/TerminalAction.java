package eu.elnerex.mapi.core.api.response.result;

/**
 * value() is the text of the OPI TerminalSubStatus element: what the terminal is doing.
 */
public enum TerminalAction {
    NONE("None"),
    INITIALISATION("Initialisation"),
    SOFTWARE_UPDATE("SoftwareUpdate"),
    CONFIGURATION_UPDATE("ConfigurationUpdate"),
    RECONCILIATION("Reconciliation"),
    UNKNOWN("Unknown");

    private final String value;

    TerminalAction(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive; null or unknown text gives UNKNOWN, never null.
     */
    public static TerminalAction findByValue(String value) {
        for (TerminalAction action : values()) {
            if (action.value.equalsIgnoreCase(value)) {
                return action;
            }
        }
        return UNKNOWN;
    }
}
