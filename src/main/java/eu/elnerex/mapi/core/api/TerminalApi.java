/*
 * Defines each terminal operation either as an abstract method or as a default that answers at
 * once with an Error wrapping FUNCTION_NOT_SUPPORTED. A default runs synchronously on the caller's
 * thread and calls the delegate's onError exactly once, without contacting any terminal.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

/**
 * Terminal operations of every dialect. The abstract ones both the OPI-NL and the OPI-DE
 * administration service have; a dialect without one of the others reports FUNCTION_NOT_SUPPORTED
 * through the given delegate.
 */
public interface TerminalApi {

    /**
     * status is abstract while getStatus below is a default, so only status must be implemented
     * everywhere.
     */
    void status(ExternalTerminal terminal, TerminalDelegate delegate);

    default void getStatus(ExternalTerminal terminal, TerminalDelegate delegate) {
        // Reports through onError and returns; the delegate gets no other callback from this
        // default.
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate delegate);

    void repeatLastMessage(ExternalTerminal terminal, TerminalDelegate delegate);

    default void repeatLastServiceMessage(ExternalTerminal terminal, TerminalDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    void transactionOverview(ExternalTerminal terminal, TerminalDelegate delegate);

    void periodClosing(ExternalTerminal terminal, TerminalDelegate delegate);

    default void ticketReprintPeriodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    /**
     * paymentRequestId is a plain String; OpiDEApi adds a RecoverPaymentRequest overload next to
     * it.
     */
    void recoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate delegate);

    /**
     * The only method here with a TokenDelegate, so even this abstract method reports through a
     * different delegate type than the rest.
     */
    void readMifareUID(ExternalTerminal terminal, TokenDelegate delegate);

    default void login(ExternalTerminal terminal, TerminalDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void elmeExecuteCronJobs(ExternalTerminal terminal, TerminalDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    void startup(ExternalTerminal terminal, TerminalDelegate delegate);

    default void activateTerminal(ExternalTerminal terminal, TerminalDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void cardCircuits(ExternalTerminal terminal, TerminalDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    default void cardDetection(ExternalTerminal terminal, CardDetectionRequest request, TerminalDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    /**
     * silent comes first here, before the terminal; the default ignores it and reports the same
     * error either way.
     */
    default void abortOnNewConnection(boolean silent, ExternalTerminal terminal, TerminalDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }

    /**
     * The default ignores the request entirely, including a null one.
     */
    default void onlineAgent(ExternalTerminal terminal, OnlineAgentRequest request, TerminalDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }
}
