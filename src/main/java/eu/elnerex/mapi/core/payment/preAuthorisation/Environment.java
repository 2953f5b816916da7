package eu.elnerex.mapi.core.payment.preAuthorisation;

/**
 * Business environment of a pre-authorisation; value is the wire text of the PrivateData
 * Environment element.
 */
public enum Environment {
    EVCHARGING("EVCharging");

    public final String value;

    Environment(String value) {
        this.value = value;
    }
}
