/*
 * Maps setup-status text to constants, each paired with its exact text, such as "HardFail" for
 * HARD_FAIL.
 */
package eu.elnerex.mapi.core.api.response;

public enum SetupStatusResultState {
    PENDING("Pending"),
    SUCCESS("Success"),
    HARD_FAIL("HardFail"),
    CHALLENGE_FAIL("ChallengeFail"),
    CONNECTION_FAIL("ConnectionFail"),
    HOLD("Hold"),
    UNKNOWN("UNKNOWN");

    private final String value;
    SetupStatusResultState(String value) {
        this.value = value;
    }

    /**
     * Compares case-sensitively in declaration order; null, "hardfail" or any unlisted text falls
     * back to UNKNOWN instead of throwing the way valueOf does.
     */
    public static SetupStatusResultState findByValue(String value) {
        for (SetupStatusResultState setupStatusResultState : SetupStatusResultState.values()) {
            if (setupStatusResultState.value.equals(value))
                return setupStatusResultState;
        }
        return UNKNOWN;
    }
}
