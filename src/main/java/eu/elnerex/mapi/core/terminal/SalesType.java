package eu.elnerex.mapi.core.terminal;

/**
 * value() is the wire text of the ShowSales request's SalesType attribute.
 */
public enum SalesType {
    CURRENT_SHIFT("CurrentShift"),
    LAST_SHIFT("LastShift");

    private final String value;

    SalesType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive; null or unknown text gives null.
     */
    public static SalesType findByValue(String value) {
        for (SalesType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
