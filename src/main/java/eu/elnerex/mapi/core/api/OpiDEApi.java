/*
 * Declares the OPI-DE-only operations as abstract methods added to TerminalApi. An implementation
 * must provide all of them along with TerminalApi's abstract ones, while TerminalApi's defaults
 * stay inherited. Every method returns void and answers through a delegate.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.api.request.RecoverPaymentRequest;
import eu.elnerex.mapi.core.api.request.RetrieveLastTicketRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.SalesType;

/**
 * The OPI-DE terminal operations, on top of those every dialect knows.
 */
public interface OpiDEApi extends TerminalApi {

    void reprintLastTicket(ExternalTerminal terminal, TerminalDelegate delegate);

    /**
     * Overloads TerminalApi.retrieveLastTicket with a RetrieveLastTicketRequest; the two-argument
     * form remains the one that TerminalService calls.
     */
    void retrieveLastTicket(ExternalTerminal terminal, RetrieveLastTicketRequest request, TerminalDelegate delegate);

    /**
     * tmsParameter is a plain String; OpiDEService passes it through unchanged.
     */
    void callTMS(ExternalTerminal terminal, TerminalDelegate delegate, String tmsParameter);

    void checkPassword(ExternalTerminal terminal, TerminalDelegate delegate);

    void factoryReset(ExternalTerminal terminal, TerminalDelegate delegate);

    void resetToFactorySettings(ExternalTerminal terminal, TerminalDelegate delegate);

    void terminalCommand(ExternalTerminal terminal, TerminalDelegate delegate, TerminalCommandRequest request, Agent agent);

    void terminalOperation(ExternalTerminal terminal, TerminalDelegate delegate, TerminalOperationType type);

    /**
     * Takes a TerminalAdministrationOperationType, a different enum from the TerminalOperationType
     * of terminalOperation above.
     */
    void terminalAdministrationOperation(ExternalTerminal terminal, TerminalDelegate delegate, TerminalAdministrationOperationType type);

    void reconciliationWithClosure(ExternalTerminal terminal, TerminalDelegate delegate);

    void partialPeriodClosing(ExternalTerminal terminal, TerminalDelegate delegate);

    void initialisation(ExternalTerminal terminal, TerminalDelegate delegate);

    /**
     * Overloads the String form of TerminalApi.recoverPayment with a RecoverPaymentRequest, so an
     * implementation needs both.
     */
    void recoverPayment(ExternalTerminal terminal, RecoverPaymentRequest request, TerminalDelegate delegate);

    /**
     * The one method here whose delegate is a CardReaderStatusDelegate rather than a
     * TerminalDelegate.
     */
    void cardReaderStatus(ExternalTerminal terminal, CardReaderStatusDelegate delegate);

    void showSales(ExternalTerminal terminal, SalesType type, TerminalDelegate delegate);

    void startServiceMenu(ExternalTerminal terminal, TerminalDelegate delegate);

    void oamServerApplications(ExternalTerminal terminal, TerminalDelegate delegate);

    void elmeVersionInfo(ExternalTerminal terminal, TerminalDelegate delegate);

    void retrieveTerminalMenuItem(ExternalTerminal terminal, TerminalDelegate delegate, String menuItemPath);
}
