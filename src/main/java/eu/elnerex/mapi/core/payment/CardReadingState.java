package eu.elnerex.mapi.core.payment;

/**
 * State of the card reader as reported by an OPI-DE card reader status request.
 */
public enum CardReadingState {
    NO_CARD("NoCard"),
    CARD_INSERTED("CardInserted"),
    CARD_READ("CardRead"),
    UNKNOWN("Unknown");

    private final String value;

    CardReadingState(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive match on the wire text; null, empty or unknown text gives UNKNOWN.
     */
    public static CardReadingState from(String value) {
        if (value != null) {
            for (CardReadingState state : values()) {
                if (state.value.equalsIgnoreCase(value)) {
                    return state;
                }
            }
        }
        return UNKNOWN;
    }
}
