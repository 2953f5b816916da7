/*
 * Maps each output device target to the exact text used in the XML, and can look a constant up
 * again from that text.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

public enum OutDeviceTargetType {

    CASHIER_DISPLAY("CashierDisplay"),
    PRINTER("Printer"),
    JOURNAL_PRINTER("JournalPrinter"),
    E_JOURNAL("E-Journal"),
    DELIVERY_BOX("DeliveryBox"),
    CUSTOMER_DISPLAY("CustomerDisplay"),
    AUDIO_OUTPUT("AudioOutput")
    ;; // END OF ENUM

    private final String value;

    OutDeviceTargetType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in declaration order and returns the first whose text is equal. Matching
     * is case-sensitive, and null gives an empty Optional.
     */
    public static Optional<OutDeviceTargetType> findByValue(String value) {
        for (OutDeviceTargetType outDeviceType : values()) {
            if (outDeviceType.value().equals(value)) {
                return Optional.of(outDeviceType);
            }
        }

        return Optional.empty();
    }
}
