package eu.elnerex.mapi.core.api;

/**
 * value() is the text of the PasswordCheck element.
 */
public enum PasswordCheck {
    VALID("Valid"),
    INVALID("Invalid"),
    UNKNOWN("Unknown");

    private final String value;

    PasswordCheck(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive; null or unknown text gives UNKNOWN.
     */
    public static PasswordCheck findByValue(String value) {
        for (PasswordCheck check : values()) {
            if (check.value.equalsIgnoreCase(value)) {
                return check;
            }
        }
        return UNKNOWN;
    }
}
