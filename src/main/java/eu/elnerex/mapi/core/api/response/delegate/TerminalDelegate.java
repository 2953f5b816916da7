package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;

/**
 * Callbacks of the terminal operations. Only the outcome is abstract (this method and
 * onError(Error)), because several opi delegate types are passed as a TerminalDelegate.
 */
public interface TerminalDelegate extends ErrorDelegate, TerminalOutputDelegate, SignatureDelegate, ReceiptDelegate {
    void onPaymentAdministrationSuccess(PaymentAdministrationResult result);
}
