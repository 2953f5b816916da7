package eu.elnerex.mapi.core.payment;

/**
 * A card circuit (brand) by its wire name, e.g. "VISA" or "MAESTRO". A value class rather than an
 * enum, because terminals report circuits that no fixed list knows and the name must survive a
 * round trip through from() and value().
 */
public final class CardCircuit {

    private final String value;

    private CardCircuit(String value) {
        this.value = value;
    }

    /**
     * Null gives null; any other text is kept exactly as given.
     */
    public static CardCircuit from(String value) {
        return value == null ? null : new CardCircuit(value);
    }

    public String value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof CardCircuit && value.equals(((CardCircuit) o).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
