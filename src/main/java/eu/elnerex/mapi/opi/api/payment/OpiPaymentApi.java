/*
 * Adds overloads to the core PaymentApi that take opi-specific request and delegate types. Every
 * default method does one of two things: it casts its arguments to the core types and calls the
 * PaymentApi method, which does the real work, or it answers at once through delegate.onError. The
 * two payment overloads without a SocketMode or CardCircuit, and abortOnNewConnection, have no
 * default, so each implementation must supply them.
 */
package eu.elnerex.mapi.opi.api.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.api.payment.request.FinancialAdviceRequest;
import eu.elnerex.mapi.opi.api.payment.request.Payment;
import eu.elnerex.mapi.opi.api.payment.request.PreAuthorisationRequest;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.payment.administration.OpiNlPaymentAdministrationDelegate;

/**
 * The payment calls of the OPI-NL and OPI-DE services, with the older opi delegate and request
 * types next to the core ones. Overloads that only differ in those types forward to the core one;
 * the rest report FUNCTION_NOT_SUPPORTED unless a dialect implements them.
 */
public interface OpiPaymentApi extends PaymentApi {

    /**
     * The older payment delegate type: the bare PaymentDelegate of the services.
     */
    @Deprecated
    interface PaymentDelegate extends eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate {
    }

    /**
     * Takes the legacy request Payment and the opi response delegate; both extend the core types,
     * so an implementation can hand them on unchanged.
     */
    void payment(ExternalTerminal terminal, Payment payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate);

    void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate delegate);

    /**
     * Takes the newer response delegate only; no overload with the older type exists for this
     * call.
     */
    void abortOnNewConnection(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

    /**
     * The SocketMode and CardCircuit variants fail synchronously on the caller's thread unless a
     * dialect overrides them. A null delegate makes them throw NullPointerException instead.
     */
    default void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate delegate,
                         SocketMode socketMode) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, CardCircuit cardCircuit,
                         PaymentDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, CardCircuit cardCircuit,
                         PaymentDelegate delegate, SocketMode socketMode) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void abort(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        // The cast to TerminalDelegate selects PaymentApi's abort. Without it, the call would bind
        // to this same overload and recurse, because the argument's static type matches it best.
        abort(terminal, (TerminalDelegate) delegate);
    }

    default void abort(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        // Same cast for the same reason: the older opi delegate extends TerminalDelegate, but it
        // would otherwise select this method again.
        abort(terminal, (TerminalDelegate) delegate);
    }

    /**
     * Abort of the running flow without naming the terminal.
     */
    default void abort(OpiNlPaymentAdministrationDelegate delegate) {
        // With no terminal given there is nothing to forward to, so the call always fails with
        // FUNCTION_NOT_SUPPORTED.
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void abort(PaymentAdministrationDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void reservation(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment,
                             eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate) {
        // Casting to the core PaymentDelegate selects PaymentApi's reservation. The opi response
        // delegate is a subtype of it through OpiPaymentApi.PaymentDelegate, so without the cast
        // this method would call itself.
        reservation(terminal, payment, (eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate) delegate);
    }

    /**
     * The legacy overload below forwards here, so overriding this one method also serves callers
     * that use the opi request and TokenServiceDelegate.
     */
    default void preAuthorisation(ExternalTerminal terminal, eu.elnerex.mapi.core.api.request.PreAuthorisationRequest request,
                                  TokenDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void preAuthorisation(ExternalTerminal terminal, PreAuthorisationRequest request, TokenServiceDelegate delegate) {
        // The request needs no cast, because the legacy class extends the core request; only the
        // delegate is cast, so that the call picks the overload above.
        preAuthorisation(terminal, request, (TokenDelegate) delegate);
    }

    /**
     * As with preAuthorisation, the legacy overload below forwards here, so one override covers
     * both.
     */
    default void financialAdvice(ExternalTerminal terminal, eu.elnerex.mapi.core.api.request.FinancialAdviceRequest request,
                                 TokenDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void financialAdvice(ExternalTerminal terminal, FinancialAdviceRequest request, TokenServiceDelegate delegate) {
        // The delegate is cast to TokenDelegate for the same reason as in preAuthorisation above.
        financialAdvice(terminal, request, (TokenDelegate) delegate);
    }
}
