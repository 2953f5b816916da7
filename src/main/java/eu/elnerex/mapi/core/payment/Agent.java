package eu.elnerex.mapi.core.payment;

/**
 * Online agent addressed by an OPI-DE terminal command; description() is the wire text of the
 * Agent attribute.
 */
public enum Agent {
    TAX_FREE("TaxFree");

    private final String description;

    Agent(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
