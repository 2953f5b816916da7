package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

/**
 * Payment calls of every dialect. Only payment and abortOnNewConnection exist in all of them; a
 * dialect without one of the others reports FUNCTION_NOT_SUPPORTED through the given delegate.
 */
public interface PaymentApi {

    void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate);

    void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate delegate);

    default void abort(ExternalTerminal terminal, TerminalDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void reservation(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void flexo(ExternalTerminal terminal, TerminalDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void accountVerification(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }
}
