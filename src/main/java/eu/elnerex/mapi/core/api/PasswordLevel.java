package eu.elnerex.mapi.core.api;

/**
 * value() is the text of the PasswordLevel element.
 */
public enum PasswordLevel {
    CASHIER("Cashier"),
    MERCHANT("Merchant"),
    SERVICE("Service"),
    UNKNOWN("Unknown");

    private final String value;

    PasswordLevel(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive; null or unknown text gives UNKNOWN.
     */
    public static PasswordLevel findByValue(String value) {
        for (PasswordLevel level : values()) {
            if (level.value.equalsIgnoreCase(value)) {
                return level;
            }
        }
        return UNKNOWN;
    }
}
