package eu.elnerex.mapi.core.payment;

/**
 * Height or width of a receipt/display line, as the OPI Height/Width attribute text.
 */
public enum TextlineFormatting {
    SINGLE("Single"),
    DOUBLE("Double");

    private final String value;

    TextlineFormatting(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Trimmed and case-insensitive, so " double " gives DOUBLE. Null, empty or unknown text gives
     * SINGLE, never null.
     */
    public static TextlineFormatting findByValue(String value) {
        if (value != null) {
            for (TextlineFormatting formatting : values()) {
                if (formatting.value.equalsIgnoreCase(value.trim())) {
                    return formatting;
                }
            }
        }
        return SINGLE;
    }
}
