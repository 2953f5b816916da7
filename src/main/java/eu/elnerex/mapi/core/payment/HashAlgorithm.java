package eu.elnerex.mapi.core.payment;

/**
 * Algorithm the terminal uses to hash card data (SecureID / token); value() is the wire text.
 */
public enum HashAlgorithm {
    DEFAULT("Default");

    private final String value;

    HashAlgorithm(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
