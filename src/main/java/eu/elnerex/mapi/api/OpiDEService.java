/*
 * Forwards each OPI-DE administration or card-read call to an OPI-DE singleton, but only after
 * isOpiDe has checked the terminal's dialect. Administration calls land on
 * PaymentAdministrationService, and the two card-read calls land on the OPI-DE PaymentService, so
 * cardRead and paymentAfterCardRead share that singleton's state. No method returns a value:
 * results and errors reach the caller through the delegate, and a rejected call touches no
 * singleton at all.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.PaymentService;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService;

/**
 * The calls only OPI-DE has, on the OPI-DE singletons. Another dialect's terminal
 * gets FUNCTION_NOT_SUPPORTED.
 */
public class OpiDEService {

    public void cardReaderStatus(ExternalTerminal terminal, CardReaderStatusDelegate delegate) {
        // The check runs first and reports its own error, so on a rejected call the delegate hears
        // FUNCTION_NOT_SUPPORTED once and nothing else. The same guard-then-forward shape repeats
        // in every public method.
        if (isOpiDe(terminal, delegate)) {
            PaymentAdministrationService.instance().cardReaderStatus(terminal, delegate);
        }
    }

    public void initialisation(ExternalTerminal terminal, TerminalDelegate delegate) {
        if (isOpiDe(terminal, delegate)) {
            PaymentAdministrationService.instance().initialisation(terminal, delegate);
        }
    }

    /**
     * tmsParameter goes on unchanged; this class neither checks nor trims it.
     */
    public void callTMS(ExternalTerminal terminal, TerminalDelegate delegate, String tmsParameter) {
        if (isOpiDe(terminal, delegate)) {
            PaymentAdministrationService.instance().callTMS(terminal, delegate, tmsParameter);
        }
    }

    public void factoryReset(ExternalTerminal terminal, TerminalDelegate delegate) {
        if (isOpiDe(terminal, delegate)) {
            PaymentAdministrationService.instance().factoryReset(terminal, delegate);
        }
    }

    public void resetToFactorySettings(ExternalTerminal terminal, TerminalDelegate delegate) {
        if (isOpiDe(terminal, delegate)) {
            PaymentAdministrationService.instance().resetToFactorySettings(terminal, delegate);
        }
    }

    public void startServiceMenu(ExternalTerminal terminal, TerminalDelegate delegate) {
        if (isOpiDe(terminal, delegate)) {
            PaymentAdministrationService.instance().startServiceMenu(terminal, delegate);
        }
    }

    public void oamServerApplications(ExternalTerminal terminal, TerminalDelegate delegate) {
        if (isOpiDe(terminal, delegate)) {
            PaymentAdministrationService.instance().oamServerApplications(terminal, delegate);
        }
    }

    public void terminalOperation(ExternalTerminal terminal, TerminalDelegate delegate, TerminalOperationType type) {
        if (isOpiDe(terminal, delegate)) {
            PaymentAdministrationService.instance().terminalOperation(terminal, delegate, type);
        }
    }

    public void terminalAdministrationOperation(ExternalTerminal terminal, TerminalDelegate delegate,
                                                TerminalAdministrationOperationType type) {
        if (isOpiDe(terminal, delegate)) {
            PaymentAdministrationService.instance().terminalAdministrationOperation(terminal, delegate, type);
        }
    }

    /**
     * The request and the agent are handed over as they are; only the terminal is inspected here.
     */
    public void terminalCommand(ExternalTerminal terminal, TerminalDelegate delegate, TerminalCommandRequest request, Agent agent) {
        if (isOpiDe(terminal, delegate)) {
            PaymentAdministrationService.instance().terminalCommand(terminal, delegate, request, agent);
        }
    }

    public void checkPassword(ExternalTerminal terminal, TerminalDelegate delegate) {
        if (isOpiDe(terminal, delegate)) {
            PaymentAdministrationService.instance().checkPassword(terminal, delegate);
        }
    }

    public void elmeVersionInfo(ExternalTerminal terminal, TerminalDelegate delegate) {
        if (isOpiDe(terminal, delegate)) {
            PaymentAdministrationService.instance().elmeVersionInfo(terminal, delegate);
        }
    }

    /**
     * On the payment service, which keeps the card read's connection open for paymentAfterCardRead.
     */
    public void cardRead(ExternalTerminal terminal, CardReadDelegate delegate, CardReadRequest request) {
        if (isOpiDe(terminal, delegate)) {
            PaymentService.instance().cardRead(terminal, delegate, request);
        }
    }

    public void paymentAfterCardRead(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) {
        // Uses the same OPI-DE PaymentService singleton that served cardRead, so sending this call
        // anywhere else would miss the connection cardRead left open.
        if (isOpiDe(terminal, delegate)) {
            PaymentService.instance().paymentAfterCardRead(terminal, payment, delegate);
        }
    }

    /**
     * Accepts any ErrorDelegate, which lets one check serve the card-reader-status, terminal,
     * card-read and payment delegates alike. It returns true for OPI_DE and otherwise reports the
     * error itself before returning false, so callers only branch on the result.
     */
    private boolean isOpiDe(ExternalTerminal terminal, ErrorDelegate delegate) {
        // Calling equals on the constant keeps a null terminalType from throwing, so null just
        // fails the check, whereas the general PaymentService routes null to OPI-NL. A null
        // terminal itself still throws here, before any delegate call.
        if (ExternalTerminal.TerminalType.OPI_DE.equals(terminal.terminalType())) {
            return true;
        }
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
        return false;
    }
}
