/*
 * Maps the result of an output request to its XML text and back, with an exact, case-sensitive
 * lookup.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

public enum OutResultType {

    SUCCESS("Success"),
    FAILURE("Failure"),
    DEVICE_UNAVAILABLE("DeviceUnavailable")
    ;; // END OF ENUM

    private String value;

    OutResultType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * A null or unmatched value yields an empty Optional, because equals(null) is false.
     */
    public static Optional<OutResultType> findByValue(String value) {
        for (OutResultType outResult : values()) {
            if (outResult.value().equals(value)) {
                return Optional.of(outResult);
            }
        }

        return Optional.empty();
    }
}
