/*
 * Enumerates the error codes that the API wraps in Error objects for its delegates, each paired
 * with a fixed user-facing text. The constants are kept in alphabetical order.
 */
package eu.elnerex.mapi.core;

/**
 * description() is the human-readable text shown to the user; toString stays name() for the logs.
 */
public enum MAPIError {
    ABORT_ERROR("The abort could not be completed"),
    AMOUNT_REQUIRED("A valid, positive amount is required"),
    BARCODE_SCANNER_TIMEOUT("No barcode was scanned in time"),
    CONNECTION_ERROR("No network connection available"),
    FAILED_TO_CONNECT_TO_TERMINAL("Failed to connect to the terminal"),
    FINANCIAL_ADVICE_MESSAGES_FAILED("The financial advice failed"),
    FLOW_ALREADY_HAPPENING("Another flow is already in progress"),
    /**
     * The code reported by OpiDEService.isOpiDe and by the TerminalApi and PaymentApi defaults for
     * calls that a dialect lacks.
     */
    FUNCTION_NOT_SUPPORTED("This function is not supported for this terminal's dialect"),
    MERCHANT_REFERENCE_INVALID("The merchant reference must be 1 to 100 characters"),
    MODULE_DOES_NOT_EXISTS("The requested hardware module does not exist"),
    NOT_A_FLOW_HAPPENING("No flow is in progress"),
    PAYMENT_ID_INVALID("The payment id must be a number of at most 9 digits"),
    PRE_AUTHENTICATION_FAILED("The pre-authorisation failed"),
    PRINTING_RECEIPT_NULL_OR_EMPTY("The receipt to print is empty"),
    READ_MIFARE_UID_FAILED("Reading the Mifare UID failed"),
    RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL("Received an unknown message from the terminal"),
    REQUEST_FAILED("The terminal did not complete the request"),
    REQUEST_ID_NOT_EQUAL("The request id of the terminal's answer does not match"),
    RESPONSE_TIMEOUT("The terminal did not answer in time"),
    /**
     * Unlike the other texts, this one describes a retry in progress rather than a final failure.
     */
    RETRY_REPEAT_LAST_MESSAGE("Terminal busy, retrying repeat last message ..."),
    SECONDARY_FLOW_ALREADY_HAPPENING("An abort is already in progress"),
    STARTING_BARCODE_SCANNER_FAILED("Starting the barcode scanner failed"),
    STOPPING_BARCODE_SCANNER_FAILED("Stopping the barcode scanner failed"),
    TERMINAL_CONNECTION_LOST("The connection to the terminal was lost"),
    TOKEN_ERROR("The token request failed");

    /**
     * Set once in the constructor and never changed, so each constant keeps one text for the life
     * of the program.
     */
    private final String description;

    MAPIError(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
