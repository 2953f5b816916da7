/*
 * Lists the printer states a terminal can report, each tied to the exact text used for that state,
 * and maps that text back to a constant.
 */
package eu.elnerex.mapi.core.api.response.result;

import java.util.Optional;

public enum PrinterStatusType {

    AVAILABLE("Available"),
    UNAVAILABLE("Unavailable"),
    PAPER_EMPTY("PaperEmpty"),
    PAPER_LOW("PaperLow");
    private String value;

    public String value() {
        return this.value;
    }

    PrinterStatusType(String value) {
        this.value = value;
    }

    /**
     * Checks the constants in declaration order with a case-sensitive equals, so "PaperLow" gives
     * PAPER_LOW while "paperlow" or null gives an empty Optional.
     */
    public static Optional<PrinterStatusType> findByValue(String value) {
        for (PrinterStatusType type : values()) {
            if (type.value().equals(value)) {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }
}
