package eu.elnerex.mapi.core.payment.eReceipt;

/**
 * Outcome of the e-receipt URL request, from the numeric UrlResult the terminal sends.
 */
public enum EReceiptUrlStatus {
    SUCCESS("0"),
    FAILURE("1"),
    TIMEOUT("2"),
    NOT_AVAILABLE("3"),
    UNKNOWN("");

    private final String value;

    EReceiptUrlStatus(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the trimmed code, e.g. "3" gives NOT_AVAILABLE. Null or an unknown code gives
     * UNKNOWN, never null.
     */
    public static EReceiptUrlStatus findByValue(String value) {
        if (value != null) {
            for (EReceiptUrlStatus status : values()) {
                if (status != UNKNOWN && status.value.equals(value.trim())) {
                    return status;
                }
            }
        }
        return UNKNOWN;
    }
}
