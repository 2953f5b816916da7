package eu.elnerex.mapi.core.payment;

/**
 * State to apply to the card circuits of a CardCircuitCollectionRequest; value() is the wire text.
 */
public enum CardCircuitStateType {
    ENABLED("Enabled"),
    DISABLED("Disabled");

    private final String value;

    CardCircuitStateType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
