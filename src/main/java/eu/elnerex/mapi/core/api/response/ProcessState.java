/*
 * Maps process-state text to constants; findByValue needs an exact, case-sensitive match and
 * returns UNKNOWN for null or any other text, e.g. "setup" gives UNKNOWN.
 */
package eu.elnerex.mapi.core.api.response;

public enum ProcessState {
    SETUP("Setup"),
    ACTIVATION("Activation"),
    INSTALLATION("Installation"),
    COMPLETED("Completed"),
    UNKNOWN("UNKNOWN");

    private final String value;

    ProcessState(String value) {
        this.value = value;
    }

    public static ProcessState findByValue(String value) {
        for (ProcessState state : ProcessState.values()) {
            if (state.value.equals(value))
                return state;
        }
        return UNKNOWN;
    }
}
