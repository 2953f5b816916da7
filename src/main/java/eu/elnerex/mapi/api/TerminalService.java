/*
 * Picks an administration singleton per call through terminalApi and hands it every argument
 * unchanged, so no state lives on this object. Whether a call does real work or only reports an
 * error depends on which singleton terminalApi returns and whether that singleton overrides the
 * TerminalApi method.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService;

/**
 * Terminal operations for every dialect: each call goes to the administration service of the
 * terminal's dialect. A dialect without the call reports FUNCTION_NOT_SUPPORTED to
 * the delegate.
 */
public class TerminalService implements TerminalApi {

    @Override
    public void status(ExternalTerminal terminal, TerminalDelegate delegate) {
        // The singleton is looked up afresh on every call; nothing is cached on this object.
        terminalApi(terminal).status(terminal, delegate);
    }

    @Override
    public void getStatus(ExternalTerminal terminal, TerminalDelegate delegate) {
        // In TerminalApi, getStatus is a default that reports FUNCTION_NOT_SUPPORTED, so it only
        // works on a singleton that overrides it.
        terminalApi(terminal).getStatus(terminal, delegate);
    }

    @Override
    public void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate delegate) {
        terminalApi(terminal).retrieveLastTicket(terminal, delegate);
    }

    @Override
    public void repeatLastMessage(ExternalTerminal terminal, TerminalDelegate delegate) {
        terminalApi(terminal).repeatLastMessage(terminal, delegate);
    }

    @Override
    public void repeatLastServiceMessage(ExternalTerminal terminal, TerminalDelegate delegate) {
        terminalApi(terminal).repeatLastServiceMessage(terminal, delegate);
    }

    @Override
    public void transactionOverview(ExternalTerminal terminal, TerminalDelegate delegate) {
        terminalApi(terminal).transactionOverview(terminal, delegate);
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        terminalApi(terminal).periodClosing(terminal, delegate);
    }

    @Override
    public void ticketReprintPeriodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        // ticketReprintPeriodClosing is a TerminalApi default too, so it reports
        // FUNCTION_NOT_SUPPORTED on whichever singleton does not override it.
        terminalApi(terminal).ticketReprintPeriodClosing(terminal, delegate);
    }

    @Override
    public void recoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate delegate) {
        // paymentRequestId is a plain String here; OpiDEApi also offers a RecoverPaymentRequest
        // overload, but this path always uses the String form.
        terminalApi(terminal).recoverPayment(terminal, paymentRequestId, delegate);
    }

    @Override
    public void readMifareUID(ExternalTerminal terminal, TokenDelegate delegate) {
        // The only call here that takes a TokenDelegate rather than a TerminalDelegate.
        terminalApi(terminal).readMifareUID(terminal, delegate);
    }

    @Override
    public void login(ExternalTerminal terminal, TerminalDelegate delegate) {
        terminalApi(terminal).login(terminal, delegate);
    }

    @Override
    public void elmeExecuteCronJobs(ExternalTerminal terminal, TerminalDelegate delegate) {
        terminalApi(terminal).elmeExecuteCronJobs(terminal, delegate);
    }

    @Override
    public void startup(ExternalTerminal terminal, TerminalDelegate delegate) {
        terminalApi(terminal).startup(terminal, delegate);
    }

    @Override
    public void activateTerminal(ExternalTerminal terminal, TerminalDelegate delegate) {
        terminalApi(terminal).activateTerminal(terminal, delegate);
    }

    @Override
    public void cardCircuits(ExternalTerminal terminal, TerminalDelegate delegate) {
        terminalApi(terminal).cardCircuits(terminal, delegate);
    }

    @Override
    public void cardDetection(ExternalTerminal terminal, CardDetectionRequest request, TerminalDelegate delegate) {
        terminalApi(terminal).cardDetection(terminal, request, delegate);
    }

    @Override
    public void abortOnNewConnection(boolean silent, ExternalTerminal terminal, TerminalDelegate delegate) {
        // silent comes first in this signature, unlike the terminal-first order of the other
        // calls, and is passed through untouched.
        terminalApi(terminal).abortOnNewConnection(silent, terminal, delegate);
    }

    @Override
    public void onlineAgent(ExternalTerminal terminal, OnlineAgentRequest request, TerminalDelegate delegate) {
        terminalApi(terminal).onlineAgent(terminal, request, delegate);
    }

    /**
     * The singleton of the dialect's administration service. OPI-CH is administered over OPI-NL;
     * null counts as OPI_NL.
     */
    private TerminalApi terminalApi(ExternalTerminal terminal) {
        // Calling equals on the constant keeps a null terminalType from throwing, so null reaches
        // the OPI-NL branch instead.
        if (ExternalTerminal.TerminalType.OPI_DE.equals(terminal.terminalType())) {
            // The unqualified PaymentAdministrationService is the OPI-DE one from the import; the
            // OPI-NL one below needs its full name because both share a simple name.
            return PaymentAdministrationService.instance();
        }
        return eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService.instance();
    }
}
