package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;

/**
 * Callbacks of the token flows (read UID, card detection, pre-authorisation, financial advice).
 */
public interface TokenDelegate extends ErrorDelegate, TerminalOutputDelegate, ReceiptDelegate {
    void onTokenSuccess(TokenResult result);
}
