package eu.elnerex.mapi.core.payment;

/**
 * Outcome of an OPI-DE card reader status request.
 */
public interface CardReaderStatusDelegate extends ErrorDelegate {

    void onSuccess(CardReaderResult result);

    void onFailure(CardReaderResult result);
}
