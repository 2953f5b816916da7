package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;

/**
 * A request was refused before it reached the terminal; errorCode() says why.
 */
public class ValidationException extends Exception {

    private final MAPIError errorCode;

    public ValidationException(MAPIError errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public MAPIError errorCode() {
        return errorCode;
    }
}
