/*
 * Turns each terminal administration call into one OPI-NL state machine run and routes the run's
 * outcome back to the caller. A call first logs the action as initiated. It then asks the shared
 * ConnectionManager for an OpiConnectionManager in the OPI_NL dialect and fills a machine builder
 * with the communication delegate, workstation id, logger, XML mapper, language and terminal.
 * Finally it hands the built machine and the connection to the StateMachineManager. Most calls go
 * through start; the card validation and the MIFARE UID read give a TokenDelegate to the builder
 * instead, and the abort picks channel 0 and a shorter T2 timeout.
 */
package eu.elnerex.mapi.opi.nl.payment.administration;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.CardDetectionStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.CardDetectionStateMachineOld;
import eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine.AttendedReadUIDStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine.ReadUIDStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReconciliationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.RepeatLastMessageOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ServiceRequestStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.StartMenuStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.UnattendedAbortStateMachine;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static eu.elnerex.mapi.core.terminal.TerminalAccessedBy.CLOUD;

/**
 * Entry point for the OPI-NL administration calls, which OPI-CH terminals use too.
 * Built like the OPI-NL PaymentService: each call opens its own connection and starts one state
 * machine, whose results reach the caller through OpiPaymentAdministrationDelegate. No call claims
 * the payment flag, so administration runs next to a payment (a silent abort must).
 */
public class PaymentAdministrationService implements TerminalApi {

    /**
     * Passed as the T2 timeout to createOpiCommunicationDelegate by every call but the abort,
     * whose value is 25 times smaller (150_000 / 6_000 = 25); a cloud terminal with its own
     * communication delegate uses neither.
     */
    private static final long DEFAULT_T2_TIMEOUT = 150_000;
    private static final long ABORT_T2_TIMEOUT = 6_000;

    /**
     * Created by instance() on first use; every call made through it shares the executor and both
     * managers below.
     */
    private static PaymentAdministrationService instance;

    /**
     * Starts every machine of this service and creates the logger each builder is given.
     */
    private final StateMachineManager stateMachineManager = new StateMachineManager();
    private final ConnectionManager connectionManager = new ConnectionManager();
    /**
     * One worker thread, passed to every connection manager, result delegate and machine start, so
     * tasks submitted to it from different calls run one at a time in submission order.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * Returns the single service, creating it on the first call and returning that same object
     * afterwards.
     */
    public static PaymentAdministrationService instance() {
        if (instance == null) {
            instance = new PaymentAdministrationService();
        }
        return instance;
    }

    @Override
    public void status(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceRequest(terminal, "status", RequestType.GET_STATUS, delegate);
    }

    @Override
    public void cardCircuits(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceRequest(terminal, "card circuits", RequestType.CARD_CIRCUITS, delegate);
    }

    @Override
    public void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceRequest(terminal, "retrieve last ticket", RequestType.TICKET_REPRINT, delegate);
    }

    @Override
    public void activateTerminal(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceRequest(terminal, "activate terminal", RequestType.ACTIVATE_TERMINAL, delegate);
    }

    @Override
    public void startup(ExternalTerminal terminal, TerminalDelegate delegate) {
        serviceRequest(terminal, "startup", RequestType.STARTUP, delegate);
    }

    @Override
    public void onlineAgent(ExternalTerminal terminal, OnlineAgentRequest request, TerminalDelegate delegate) {
        // Same service request machine as the plain calls, typed ONLINE_AGENT and carrying the
        // caller's request.
        start(terminal, "online agent", delegate, new OpiPaymentAdministrationDelegate<>(delegate, executorService),
                new ServiceRequestStateMachine.Builder().requestType(RequestType.ONLINE_AGENT).onlineAgentRequest(request));
    }

    /**
     * Not part of TerminalApi, so only callers holding this class reach it; it uses the start-menu
     * machine typed MENU.
     */
    public void displayStartMenu(ExternalTerminal terminal, TerminalDelegate delegate) {
        start(terminal, "display start menu", delegate, new OpiPaymentAdministrationDelegate<>(delegate, executorService),
                new StartMenuStateMachine.Builder().requestType(RequestType.MENU));
    }

    @Override
    public void transactionOverview(ExternalTerminal terminal, TerminalDelegate delegate) {
        // Reconciliation without closure; periodClosing runs the same machine with closure and the
        // terminal's shift number.
        start(terminal, "transaction overview", delegate, new OpiPaymentAdministrationDelegate<>(delegate, executorService),
                new ReconciliationStateMachine.Builder().withClosure(false));
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        // Only the closing passes a shift number, read from the terminal when the call is made.
        start(terminal, "period closing", delegate, new OpiPaymentAdministrationDelegate<>(delegate, executorService),
                new ReconciliationStateMachine.Builder().withClosure(true).shiftNumber(terminal.shiftNumber()));
    }

    @Override
    public void repeatLastMessage(ExternalTerminal terminal, TerminalDelegate delegate) {
        start(terminal, "repeat last message", delegate, new OpiPaymentAdministrationDelegate<>(delegate, executorService),
                new RepeatLastMessageOpiNlStateMachine.Builder());
    }

    /**
     * The repeated last message, accepted only when it is the payment with the given request id;
     * another payment ends in REQUEST_ID_NOT_EQUAL.
     */
    @Override
    public void recoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate delegate) {
        // Subclasses the usual result delegate to check the repeated payment before passing it on;
        // otherwise the flow matches repeatLastMessage.
        start(terminal, "recover payment", delegate, new OpiPaymentAdministrationDelegate<>(delegate, executorService) {
            @Override
            public void onResult(Result result) {
                // When the result holds no last payment, the check is skipped and the result goes
                // to super.onResult unchanged.
                Result payment = result.lastPaymentResult();
                // Objects.equals lets a null paymentRequestId match only a payment whose request
                // id is also null; asking for "A" while the last payment carries "B" takes the
                // error branch.
                if (payment != null && !Objects.equals(paymentRequestId, payment.paymentDetails().requestId())) {
                    // The mismatch goes through both onError overloads, once as the bare MAPIError
                    // and once wrapped in an Error, and the result never reaches super.onResult.
                    onError(MAPIError.REQUEST_ID_NOT_EQUAL);
                    onError(new Error(MAPIError.REQUEST_ID_NOT_EQUAL));
                } else {
                    super.onResult(result);
                }
            }
        }, new RepeatLastMessageOpiNlStateMachine.Builder());
    }

    @Override
    public void cardDetection(ExternalTerminal terminal, CardDetectionRequest request, TerminalDelegate delegate) {
        // Uses CardDetectionStateMachine with the whole request; the TokenDelegate overload below
        // uses CardDetectionStateMachineOld.
        start(terminal, "card detection", delegate, new OpiPaymentAdministrationDelegate<>(delegate, executorService),
                new CardDetectionStateMachine.Builder().cardDetectionRequest(request));
    }

    /**
     * A card validation: the token flow of a card detection at the request's amount, asking a token
     * for the request's token purpose; only these two of the request are sent.
     */
    public void cardDetection(ExternalTerminal terminal, CardDetectionRequest request, TokenDelegate delegate) {
        log(terminal, "card validation");
        // A missing amount leaves totalAmount null here, whereas CardDetectionStateMachine sends
        // EUR 0.00; an amount of EUR 12.50 becomes TotalAmount("EUR", 12.50) through the
        // currency's ISO 4217 code.
        final Money amount = request.amount();
        // The TokenDelegate receives the connection's errors and also serves as the communication
        // delegate's error sink.
        final OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(delegate, terminal, executorService, OpiDialect.OPI_NL);
        // Wired here rather than through start, since the old machine takes the TokenDelegate
        // directly; it is given no socket manager.
        stateMachineManager.startStateMachine(executorService,
                new CardDetectionStateMachineOld.Builder()
                        .tokenPurpose(request.tokenPurpose())
                        .totalAmount(amount != null ? new TotalAmount(amount.currency().getCurrencyCode(), amount.value()) : null)
                        .initialiseAsTokenFlow(delegate)
                        .opiCommunicationDelegate(communicationDelegate(terminal, opiConnectionManager, delegate, DEFAULT_T2_TIMEOUT))
                        .workstationId(Workstation.id(terminal.workstationId()))
                        .logger(stateMachineManager.createLogger())
                        .xmlMapper()
                        .languageCode(terminal.languageCode())
                        .terminal(terminal)
                        .build(),
                opiConnectionManager, delegate);
    }

    /**
     * The terminal's open pre-authorisations: a status request that asks for their list.
     */
    public void openPreAuthorisations(ExternalTerminal terminal, TerminalDelegate delegate) {
        // Sends the same GET_STATUS request type as status(); only the open pre-authorisation list
        // flag tells the two apart.
        start(terminal, "open pre-authorisations", delegate, new OpiPaymentAdministrationDelegate<>(delegate, executorService),
                new ServiceRequestStateMachine.Builder().requestType(RequestType.GET_STATUS).requestListOfOpenPreAuthorisations(true));
    }

    /**
     * A token flow: OPI-CH terminals are read with the attended variant (a 0.01 EUR payment that
     * carries the flexo data), OPI-NL terminals with a card detection.
     */
    @Override
    public void readMifareUID(ExternalTerminal terminal, TokenDelegate delegate) {
        log(terminal, "read mifare uid");
        // equals is called on the constant, so a terminal whose type is null gets the plain
        // ReadUIDStateMachine builder rather than throwing.
        final ReadUIDStateMachine.Builder builder = ExternalTerminal.TerminalType.OPI_CH.equals(terminal.terminalType())
                ? new AttendedReadUIDStateMachine.Builder() : new ReadUIDStateMachine.Builder();
        // Both variants use the OPI_NL dialect, OPI-CH terminals included.
        final OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(delegate, terminal, executorService, OpiDialect.OPI_NL);
        stateMachineManager.startStateMachine(executorService,
                builder.initialiseAsTokenFlow(delegate)
                        .opiCommunicationDelegate(communicationDelegate(terminal, opiConnectionManager, delegate, DEFAULT_T2_TIMEOUT))
                        .workstationId(Workstation.id(terminal.workstationId()))
                        .logger(stateMachineManager.createLogger())
                        .xmlMapper()
                        .languageCode(terminal.languageCode())
                        .terminal(terminal)
                        .build(),
                opiConnectionManager, delegate);
    }

    /**
     * Like PaymentService.abortOnNewConnection: a second connection on channel 0 with the abort
     * timeout, next to the running flow's. The unattended abort can keep the terminal's display
     * quiet (silent).
     */
    @Override
    public void abortOnNewConnection(boolean silent, ExternalTerminal terminal, TerminalDelegate delegate) {
        log(terminal, (silent ? "silent " : "") + "abort on new connection");
        // Both flags are set on the shared ElkLogger before any connection for the abort is made.
        ElkLogger.instance().setAbortByMerchant(true);
        ElkLogger.instance().setAbortOnNewConnection(true);
        // CHANNEL_0_ONLY limits this connection to channel 0; every other call passes no channel
        // selector.
        final OpiConnectionManager opiConnectionManager = connectionManager.getConnectionManager(
                delegate, terminal, executorService, OpiDialect.OPI_NL, ConnectionManager.ChannelSelector.CHANNEL_0_ONLY);
        // Wired here rather than through start, which has no way to pass the abort timeout or the
        // channel selector; no socket manager is set.
        stateMachineManager.startStateMachine(executorService,
                new UnattendedAbortStateMachine.Builder()
                        .silentAbort(silent)
                        .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, executorService))
                        .opiCommunicationDelegate(communicationDelegate(terminal, opiConnectionManager, delegate, ABORT_T2_TIMEOUT))
                        .workstationId(Workstation.id(terminal.workstationId()))
                        .logger(stateMachineManager.createLogger())
                        .languageCode(terminal.languageCode())
                        .terminal(terminal)
                        .xmlMapper()
                        .build(),
                opiConnectionManager, delegate);
    }

    /**
     * Status, card circuits, last ticket, terminal activation and startup differ only in their log
     * label and RequestType.
     */
    private void serviceRequest(ExternalTerminal terminal, String action, RequestType requestType, TerminalDelegate delegate) {
        start(terminal, action, delegate, new OpiPaymentAdministrationDelegate<>(delegate, executorService),
                new ServiceRequestStateMachine.Builder().requestType(requestType));
    }

    /**
     * Opens the call's connection and starts the machine the builder makes; connection errors go to
     * the caller's delegate, the machine's result through flowDelegate.
     */
    private <S extends AbstractOpiNlStateMachine<S, R>, B extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<S, B, R>, R extends AbstractResponse>
    void start(ExternalTerminal terminal, String action, TerminalDelegate delegate, Delegate flowDelegate, B builder) {
        // Logging comes first, so an INITIATED entry is written even when opening the connection
        // then reports an error.
        log(terminal, action);
        final OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(delegate, terminal, executorService, OpiDialect.OPI_NL);
        stateMachineManager.startStateMachine(executorService,
                builder.initialiseAsAdministrationFlow(flowDelegate)
                        .opiCommunicationDelegate(communicationDelegate(terminal, opiConnectionManager, delegate, DEFAULT_T2_TIMEOUT))
                        // Read by the repeat last message only: it reconnects for its retries.
                        .socketManager(opiConnectionManager)
                        .workstationId(Workstation.id(terminal.workstationId()))
                        .logger(stateMachineManager.createLogger())
                        .xmlMapper()
                        .languageCode(terminal.languageCode())
                        .terminal(terminal)
                        .build(),
                opiConnectionManager, delegate);
    }

    /**
     * A cloud terminal that brings its own communication delegate is spoken to through it.
     */
    private static OpiCommunicationDelegate communicationDelegate(ExternalTerminal terminal, OpiConnectionManager opiConnectionManager,
                                                                  ErrorDelegate errors, long t2Timeout) {
        // Any non-cloud terminal, and a cloud terminal without its own delegate, gets a
        // connection-based delegate; the T2 timeout and error sink apply only in that case.
        return CLOUD.equals(terminal.terminalAccessedBy()) && terminal.communicationDelegate() != null
                ? terminal.communicationDelegate()
                : opiConnectionManager.createOpiCommunicationDelegate(errors, t2Timeout);
    }

    private static void log(ExternalTerminal terminal, String action) {
        // String.valueOf writes "null" for a terminal without a type instead of throwing here.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(action)
                .protocol(String.valueOf(terminal.terminalType()))
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
    }
}
