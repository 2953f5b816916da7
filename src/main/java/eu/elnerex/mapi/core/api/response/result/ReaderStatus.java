package eu.elnerex.mapi.core.api.response.result;

/**
 * value() is the text of an OPI ReaderStatus element.
 */
public enum ReaderStatus {
    AVAILABLE("Available"),
    UNAVAILABLE("Unavailable"),
    UNKNOWN("Unknown");

    private final String value;

    ReaderStatus(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive; null or unknown text gives UNKNOWN.
     */
    public static ReaderStatus findByValue(String value) {
        for (ReaderStatus status : values()) {
            if (status.value.equalsIgnoreCase(value)) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
