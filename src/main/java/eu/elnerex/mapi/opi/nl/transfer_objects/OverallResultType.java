/*
 * Lists the overall results a message can carry, each with its exact XML text, and finds a
 * constant again from that text.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

public enum OverallResultType {

    SUCCESS("Success"),
    FAILURE("Failure"),
    PRINT_LAST_TICKET("PrintLastTicket"),
    DEVICE_UNAVAILABLE("DeviceUnavailable"),
    MANAGEMENT("Management"),
    ABORTED("Aborted"),
    TIMED_OUT("TimedOut"),
    FORMAT_ERROR("FormatError"),
    PARSING_ERROR("ParsingError"),
    VALIDATION_ERROR("ValidationError"),
    MISSING_MANDATORY_DATA("MissingMandatoryData"),
    LOGGEDOUT("Loggedout"),
    /**
     * The constant name and the XML text differ here: the text matched and written is
     * "AlreadyActivated".
     */
    TERMINAL_ALREADY_ACTIVATED("AlreadyActivated")
    ;; // END OF ENUM

    private String value;

    OverallResultType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive scan in declaration order. A null or unknown value returns an empty
     * Optional, and callers such as OriginalHeader.overallResult call get() on it.
     */
    public static Optional<OverallResultType> findByValue(final String value) {
        for (OverallResultType overallResultType : values()) {
            if (overallResultType.value().equals(value)) {
                return Optional.of(overallResultType);
            }
        }

        return Optional.empty();
    }
}
