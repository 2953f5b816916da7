package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.requests.ResultState;

/**
 * Outcome of an OPI-DE card read: onSuccess when the card was read, onFailure with the terminal's
 * result otherwise, onError for errors of the flow itself.
 */
public interface CardReadDelegate extends ErrorDelegate, TerminalOutputDelegate {

    void onSuccess(CardReadResult result);

    void onFailure(ResultState result);
}
