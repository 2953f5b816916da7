package eu.elnerex.mapi.core.api.request;

import lombok.Getter;

/**
 * getValue() is the wire text of the TokenPurpose attribute; byValue(getValue()) gives back the
 * same constant.
 */
@Getter
public enum TokenPurpose {
    TRACKING("Tracking"),
    RECURRING("Recurring"),
    CARD_ON_FILE("CardOnFile"),
    LOYALTY("Loyalty"),
    UNKNOWN("Unknown");

    private final String value;

    TokenPurpose(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive; null or unknown text gives UNKNOWN.
     */
    public static TokenPurpose byValue(String value) {
        for (TokenPurpose purpose : values()) {
            if (purpose.value.equalsIgnoreCase(value)) {
                return purpose;
            }
        }
        return UNKNOWN;
    }
}
