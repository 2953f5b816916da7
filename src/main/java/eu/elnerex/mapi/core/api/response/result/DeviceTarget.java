/*
 * Names the device an output goes to, each constant keeping its wire text such as
 * "E-ReceiptServer", which toString returns.
 */
package eu.elnerex.mapi.core.api.response.result;

public enum DeviceTarget {
    CASHIER_DISPLAY("CashierDisplay"),
    CUSTOMER_DISPLAY("CustomerDisplay"),
    CASHIER_KEYBOARD("CashierKeyboard"),
    PRINTER("Printer"),
    PRINTER_RECEIPT("PrinterReceipt"),
    E_RECEIPT_SERVER("E-ReceiptServer"),
    AUDIO_OUTPUT("AudioOutput");
    private final String name;
    private DeviceTarget(final String text) {
        this.name = text;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Matches ignoring case, so "printerreceipt" gives PRINTER_RECEIPT; null or unmatched text
     * returns null rather than a fallback constant, so callers must check the result.
     */
    public static DeviceTarget from(String value) {
        if (value != null) {
            for (DeviceTarget target : DeviceTarget.values()) {
                if (value.equalsIgnoreCase(target.name)) {
                    return target;
                }
            }
        }
        return null;
    }
}
