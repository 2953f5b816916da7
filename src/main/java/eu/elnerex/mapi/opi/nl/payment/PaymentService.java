/*
 * Routes OPI_NL payment, reservation, pre-authorisation, financial-advice, flexo and abort
 * requests to terminal state machines. All instances share one static StateMachineManager, which
 * holds the paymentActive and abortActive flags and a record of the ongoing connection. Each flow
 * takes the same steps: it logs the start and builds an ErrorDelegateMulticaster around the
 * caller's delegate. It then gets an OpiConnectionManager from the shared ConnectionManager and
 * picks a communication delegate. A flow that records its connection before starting its state
 * machine on an executor can later be aborted on that same connection.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.ErrorDelegateMulticaster;
import eu.elnerex.mapi.core.payment.ValidationException;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.api.payment.OpiPaymentApi;
import eu.elnerex.mapi.opi.api.payment.request.FinancialAdviceRequest;
import eu.elnerex.mapi.opi.api.payment.request.Payment;
import eu.elnerex.mapi.opi.api.payment.request.PreAuthorisationRequest;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.payment.administration.OpiNlPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.state_machines.CardFinancialAdviceStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.FlexoStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.PreAuthorisationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.RefundStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReservationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReversalStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine.SaleOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.AttendedAbortStateMachine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import static eu.elnerex.mapi.core.MAPIError.AMOUNT_REQUIRED;
import static eu.elnerex.mapi.core.MAPIError.FLOW_ALREADY_HAPPENING;
import static eu.elnerex.mapi.core.MAPIError.FUNCTION_NOT_SUPPORTED;
import static eu.elnerex.mapi.core.MAPIError.MERCHANT_REFERENCE_INVALID;
import static eu.elnerex.mapi.core.MAPIError.NOT_A_FLOW_HAPPENING;
import static eu.elnerex.mapi.core.MAPIError.PAYMENT_ID_INVALID;
import static eu.elnerex.mapi.core.MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING;
import static eu.elnerex.mapi.core.MAPIError.TERMINAL_CONNECTION_LOST;
import static eu.elnerex.mapi.core.terminal.TerminalAccessedBy.CLOUD;
import static eu.elnerex.mapi.core.terminal.TerminalAccessedBy.LOCAL;

/**
 * Implements the OPI payment API by forwarding each public overload to a private or public worker
 * method. As AutoCloseable, its close only shuts down the service's own executor.
 */
public class PaymentService implements OpiPaymentApi, AutoCloseable {

    /**
     * Passed as the T2 timeout whenever a communication delegate is created for a payment,
     * reservation, token or flexo flow.
     */
    private static final long DEFAULT_T2_TIMEOUT = 150_000;
    /**
     * Used only by the two abort paths. An abort therefore waits 6_000 before timing out, against
     * 150_000 for the other flows.
     */
    private static final long ABORT_T2_TIMEOUT = 6_000;

    /**
     * Set only by instance(). Objects built directly with a constructor are separate from it, but
     * they still share the two static managers below.
     */
    private static PaymentService instance;

    /**
     * Static, so the flags and the ongoing-connection record are common to every PaymentService. A
     * local flow started through one object makes a local payment through another fail with
     * FLOW_ALREADY_HAPPENING.
     */
    private static final StateMachineManager stateMachineManager = new StateMachineManager();
    private static final ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Not final because the public constructors assign it after chaining to the timeout
     * constructor. It runs the state machines and is handed to the OpiPaymentDelegate and
     * OpiPaymentAdministrationDelegate wrappers.
     */
    private ExecutorService executorService;
    private final long defaultT2Timeout;
    private final long abortT2Timeout;

    /**
     * A fixed pool of one thread runs submitted tasks one at a time, in the order they were
     * submitted.
     */
    public PaymentService() {
        this(DEFAULT_T2_TIMEOUT, ABORT_T2_TIMEOUT);
        this.executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Passing true selects SameThreadExecutorService in place of the one-thread pool. Passing
     * false gives the same executor as the no-argument constructor.
     */
    public PaymentService(final boolean isSameThreadExecutorService) {
        this(DEFAULT_T2_TIMEOUT, ABORT_T2_TIMEOUT);
        if (isSameThreadExecutorService) {
            this.executorService = new SameThreadExecutorService();
        } else {
            this.executorService = Executors.newFixedThreadPool(1);
        }
    }

    /**
     * Sets only the two timeouts. The executor is assigned by the public constructors that chain
     * here.
     */
    PaymentService(final long defaultT2Timeout, final long abortT2Timeout) {
        this.defaultT2Timeout = defaultT2Timeout;
        this.abortT2Timeout = abortT2Timeout;
    }

    /**
     * On the first call, creates the service with the no-argument constructor. Every later call
     * returns that same object.
     */
    public static PaymentService instance() {
        if (instance == null) {
            instance = new PaymentService();
        }
        return instance;
    }

    /**
     * Goes to the deprecated doPayment, as the overload at 103 does. Only the overload taking the
     * core PaymentDelegate goes to initiatePayment.
     */
    @Override
    public void payment(final ExternalTerminal terminal,
                        final Payment payment,
                        final eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate paymentDelegate) {
        doPayment(terminal, payment, paymentDelegate);
    }

    /**
     * The core-API payment overload, routed to initiatePayment rather than the deprecated
     * doPayment.
     */
    @Override
    public void payment(final ExternalTerminal terminal,
                        eu.elnerex.mapi.core.payment.Payment payment,
                        eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
        initiatePayment(terminal, payment, delegate);
    }

    @Override
    public void payment(final ExternalTerminal terminal,
                        final eu.elnerex.mapi.core.payment.Payment payment,
                        final PaymentDelegate delegate) {
        doPayment(terminal, payment, delegate);
    }

    /**
     * The abort overloads that take a terminal check the payment flag only for a local terminal.
     * The ones without a terminal check it for every call.
     */
    @Override
    public void abort(ExternalTerminal terminal, TerminalDelegate delegate) {
        doAbortOngoingConnection(delegate, terminal);
    }

    /**
     * Goes to doAbortOnNewConnection, which checks and claims neither paymentActive nor
     * abortActive.
     */
    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate delegate) {
        doAbortOnNewConnection(terminal, delegate);
    }

    @Override
    public void abort(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        // Passes a PaymentAdministrationDelegate where a TerminalDelegate is taken. The
        // same-connection abort therefore runs unchanged for both delegate types.
        doAbortOngoingConnection(delegate, terminal);
    }

    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        doAbortOnNewConnection(terminal, delegate);
    }

    @Override
    public void abort(final OpiNlPaymentAdministrationDelegate delegate) {
        // With no terminal, the abort cannot tell local from cloud and always requires
        // paymentActive to be set.
        doAbortOngoingConnection(delegate);
    }

    @Override
    public void abort(final PaymentAdministrationDelegate delegate) {
        doAbortOngoingConnection(delegate);
    }

    /**
     * Starts the flexo administration flow through returnFlexo.
     */
    @Override
    public void flexo(ExternalTerminal externalTerminal, TerminalDelegate terminalDelegate) {
        returnFlexo(externalTerminal, terminalDelegate);
    }

    /**
     * The deprecated worker behind two payment overloads. It claims the payment flag for a local
     * terminal, checks the amount and the input, dispatches on the payment type, and gives the
     * claim back on any failure before a flow starts.
     */
    @Deprecated
    private void doPayment(final ExternalTerminal terminal,
                           final eu.elnerex.mapi.core.payment.Payment payment,
                           final PaymentDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());
        // Because of the short-circuit, compareAndSet runs only for a local terminal. A cloud
        // terminal neither claims nor checks the shared flag, so cloud payments can overlap.
        if (LOCAL.equals(terminal.terminalAccessedBy()) && !stateMachineManager.paymentActive().compareAndSet(false, true)) {
            // The error is sent through both onError overloads, as a bare MAPIError and wrapped in
            // Error. This way a delegate implementing either form receives it; the same pair is
            // sent on the other failure paths.
            delegate.onError(MAPIError.FLOW_ALREADY_HAPPENING);
            delegate.onError(new Error(MAPIError.FLOW_ALREADY_HAPPENING));
        } else if (payment.hasInvalidAmount()) {
            delegate.onError(new Error(AMOUNT_REQUIRED));
            // Releases the flag claimed just above for a local terminal. The amount check comes
            // after the claim, so this branch has to give the flag back or later payments would be
            // refused as FLOW_ALREADY_HAPPENING. A cloud terminal claimed nothing and gives nothing
            // back.
            releaseLocalClaim(terminal);
        } else {
            try {
                // Runs after the claim, so its ValidationException is caught below, where the
                // claim is released. Example: a requestId of "12a" ends as PAYMENT_ID_INVALID with
                // the flag cleared.
                validatePaymentInput(payment);

                // Only SALE, REFUND and VOID have a flow; any other type is refused below.
                switch (payment.type()) {
                    case SALE -> doSale(terminal, payment, delegate);
                    case REFUND -> doRefund(terminal, payment, delegate);
                    case VOID -> doVoid(terminal, payment, delegate);
                    default -> throw new ValidationException(FUNCTION_NOT_SUPPORTED);
                }
            } catch (final ValidationException exception) {
                MPALogging.log("Failed to complete the payment: " + exception, exception);
                releaseLocalClaim(terminal);
                delegate.onError(exception.errorCode());
                delegate.onError(new Error(exception.errorCode()));
            } catch (final Exception exception) {
                MPALogging.log("Failed to complete the payment: " + exception, exception);
                releaseLocalClaim(terminal);
                delegate.onError(TERMINAL_CONNECTION_LOST);
                delegate.onError(new Error(TERMINAL_CONNECTION_LOST));
            }
        }
    }

    /**
     * Same steps as doPayment, but for the core PaymentDelegate type. It dispatches to the
     * non-deprecated sale, refund and void workers.
     */
    private void initiatePayment(ExternalTerminal terminal,
                                 eu.elnerex.mapi.core.payment.Payment payment,
                                 eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());
        // The same claim as in doPayment. Only a local terminal claims, and a failed claim ends
        // the call with FLOW_ALREADY_HAPPENING sent to both onError overloads.
        if (LOCAL.equals(terminal.terminalAccessedBy()) && !stateMachineManager.paymentActive().compareAndSet(false, true)) {
            delegate.onError(FLOW_ALREADY_HAPPENING);
            delegate.onError(new Error(FLOW_ALREADY_HAPPENING));
        } else if (payment.hasInvalidAmount()) {
            delegate.onError(new Error(AMOUNT_REQUIRED));
            releaseLocalClaim(terminal);
        } else {
            try {
                // A validation failure here reaches the first catch, which releases a local claim.
                // The delegate then gets the exception's own error code.
                validatePaymentInput(payment);

                switch (payment.type()) {
                    case SALE -> doSale(terminal, payment, delegate);
                    case REFUND -> doRefund(terminal, payment, delegate);
                    case VOID -> doVoid(terminal, payment, delegate);
                    default -> throw new ValidationException(FUNCTION_NOT_SUPPORTED);
                }
            } catch (final ValidationException exception) {
                MPALogging.log("Failed to complete the payment: " + exception, exception);
                releaseLocalClaim(terminal);
                delegate.onError(exception.errorCode());
                delegate.onError(new Error(exception.errorCode()));
            } catch (final Exception exception) {
                MPALogging.log("Failed to complete the payment: " + exception, exception);
                // Releases the claim before reporting. Otherwise a failed setup would leave later
                // local payments refused.
                releaseLocalClaim(terminal);
                delegate.onError(TERMINAL_CONNECTION_LOST);
                delegate.onError(new Error(TERMINAL_CONNECTION_LOST));
            }
        }
    }

    /**
     * Gives back the flag that a payment on a local terminal claimed; one on a cloud terminal
     * claimed none.
     */
    private void releaseLocalClaim(final ExternalTerminal terminal) {
        // The check matters because clearing the flag for a cloud payment would release a claim
        // held by a concurrent local flow.
        if (LOCAL.equals(terminal.terminalAccessedBy())) {
            stateMachineManager.paymentActive().set(false);
        }
    }

    /**
     * Aborts the running flow over the connection it already uses. The order of checks decides
     * which error a caller sees: first no flow running, then another abort already claimed, then
     * no recorded connection.
     */
    private void doAbortOngoingConnection(final TerminalDelegate delegate, ExternalTerminal terminal) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on same connection")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // Set before any check, so the logger marks a merchant abort even when the abort is then
        // refused.
        ElkLogger.instance().setAbortByMerchant(true);
        // Only a local terminal needs a running payment. Cloud flows do not set paymentActive, so
        // for them this check is skipped.
        if (LOCAL.equals(terminal.terminalAccessedBy()) && !stateMachineManager.paymentActive().get()) {
            delegate.onError(NOT_A_FLOW_HAPPENING);
            delegate.onError(new Error(NOT_A_FLOW_HAPPENING));
        } else if (!stateMachineManager.abortActive().compareAndSet(false, true)) {
            delegate.onError(SECONDARY_FLOW_ALREADY_HAPPENING);
            delegate.onError(new Error(SECONDARY_FLOW_ALREADY_HAPPENING));
        } else if (stateMachineManager.ongoingConnectionInfo() == null){
            stateMachineManager.abortActive().set(false);
            delegate.onError(new Error(NOT_A_FLOW_HAPPENING));
        } else {
            try {
                executeAbortOnCurrentConnection(delegate, terminal);
            } catch (final Exception exception) {
                MPALogging.log("Failed to complete the abort: " + exception, exception);
                stateMachineManager.abortActive().set(false);
                delegate.onError(TERMINAL_CONNECTION_LOST);
                delegate.onError(new Error(TERMINAL_CONNECTION_LOST));
            }
        }
    }

    /**
     * The terminal-less overload. It logs the protocol as OPI_NL, always requires paymentActive,
     * and passes a null terminal on.
     */
    private void doAbortOngoingConnection(final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on same connection")
                .protocol(ExternalTerminal.TerminalType.OPI_NL.toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        ElkLogger.instance().setAbortByMerchant(true);
        if (!stateMachineManager.paymentActive().get()) {
            delegate.onError(NOT_A_FLOW_HAPPENING);
            delegate.onError(new Error(NOT_A_FLOW_HAPPENING));
        }else if (!stateMachineManager.abortActive().compareAndSet(false, true)) {
            delegate.onError(SECONDARY_FLOW_ALREADY_HAPPENING);
            delegate.onError(new Error(SECONDARY_FLOW_ALREADY_HAPPENING));
        } else if (stateMachineManager.ongoingConnectionInfo() == null){
            stateMachineManager.abortActive().set(false);
            delegate.onError(new Error(NOT_A_FLOW_HAPPENING));
        } else {
            try {
                // A null terminal makes executeAbortOnCurrentConnection create its communication
                // delegate from the recorded connection, and the abort machine is built without a
                // terminal.
                executeAbortOnCurrentConnection(delegate, null);
            } catch (final Exception exception) {
                MPALogging.log("Failed to complete the abort: " + exception, exception);
                stateMachineManager.abortActive().set(false);
                delegate.onError(TERMINAL_CONNECTION_LOST);
                delegate.onError(new Error(TERMINAL_CONNECTION_LOST));
            }
        }
    }

    /**
     * Sends the attended abort over the connection recorded by the running flow. The callers have
     * just checked that the record is present.
     */
    private void executeAbortOnCurrentConnection(final TerminalDelegate delegate, ExternalTerminal terminal) {
        final OpiConnectionManager opiConnectionManager = stateMachineManager.ongoingConnectionInfo().getOpiConnectionManager();
        if (opiConnectionManager != null) {
            // Hands the shared StateMachineManager to the connection of the flow being aborted,
            // when that connection has a manager.
            opiConnectionManager.setStateMachineManager(stateMachineManager);
        }
        // Errors here go to the caller's delegate and to the handler built from abortActive, not
        // from paymentActive. An abort failure therefore releases the abort claim rather than the
        // payment claim.
        final ErrorDelegateMulticaster errorDelegateMulticaster = new ErrorDelegateMulticaster(
                delegate,
                stateMachineManager.cancelOngoingActionOnError(stateMachineManager.abortActive())
        );
        // The terminal's own communication delegate is used only for a non-null cloud terminal
        // that supplies one. Otherwise a new delegate is created on the recorded connection with
        // the short abort timeout.
        final OpiCommunicationDelegate opiCommunicationDelegate =
                terminal != null &&
                        CLOUD.equals(terminal.terminalAccessedBy()) &&
                        terminal.communicationDelegate() != null ? terminal.communicationDelegate() :
                        opiConnectionManager.createOpiCommunicationDelegate(errorDelegateMulticaster, abortT2Timeout);

        // Uses the startStateMachine form that takes no connection manager and no flag. The
        // workstation id is not read from the terminal here, since the terminal may be null.
        stateMachineManager.startStateMachine(
                new AttendedAbortStateMachine.Builder()
                .initialiseAsAdministrationFlow(
                        new OpiPaymentAdministrationDelegate<>(delegate, executorService)
                )
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(""))
                .logger(stateMachineManager.createLogger())
                .terminal(terminal)
                .xmlMapper()
                .build(), executorService, delegate);
    }

    /**
     * Aborts by opening a separate connection instead of using the running flow's. It neither
     * checks nor claims any flag, and leaves the ongoing-connection record unchanged.
     */
    private void doAbortOnNewConnection(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on new connection")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        ElkLogger.instance().setAbortByMerchant(true);
        // Marks the log entry for both the merchant abort and the new-connection route before the
        // connection is opened.
        ElkLogger.instance().setAbortOnNewConnection(true);
        // Builds an executor for this call instead of using the service's own, so the abort does
        // not share that executor's single thread with the flow it aborts. A cloud terminal gets
        // SameThreadExecutorService.
        final var executorService = CLOUD.equals(terminal.terminalAccessedBy()) ? new SameThreadExecutorService() : Executors.newFixedThreadPool(1);

        // Requests a connection limited by ChannelSelector.CHANNEL_0_ONLY. Errors go straight to
        // the caller's delegate, with no multicaster or flag handler.
        final OpiConnectionManager opiConnectionManager = connectionManager.getConnectionManager(
                delegate,
                terminal,
                executorService,
                OpiDialect.OPI_NL,
                ConnectionManager.ChannelSelector.CHANNEL_0_ONLY
        );
        // The same cloud-or-created choice as the other flows. A created delegate takes the abort
        // timeout and the plain delegate.
        final OpiCommunicationDelegate opiCommunicationDelegate =
                CLOUD.equals(terminal.terminalAccessedBy()) &&
                        terminal.communicationDelegate() != null ? terminal.communicationDelegate() :
                        opiConnectionManager.createOpiCommunicationDelegate(delegate, abortT2Timeout);

        // Starts the abort with its own executor and connection. No flag is passed, so nothing
        // ties this machine to paymentActive.
        stateMachineManager.startStateMachine(
                executorService,
                new AttendedAbortStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .xmlMapper()
                .build(), opiConnectionManager, delegate);
    }

    /**
     * Deprecated sale worker. It wires the flow the same way as the newer doSale, but always gives
     * the connection manager the multicaster and sets no shift number.
     */
    @Deprecated
    private void doSale(final ExternalTerminal terminal,
                        final eu.elnerex.mapi.core.payment.Payment payment,
                        final PaymentDelegate paymentDelegate)
            throws ValidationException {


        // Combines the caller's delegate with the handler that cancelOngoingActionOnError builds
        // around paymentActive. Both are used as one error delegate for the connection and the
        // communication delegate.
        final ErrorDelegateMulticaster errorDelegateMulticaster = new ErrorDelegateMulticaster(
                paymentDelegate,
                stateMachineManager.cancelOngoingActionOnError(stateMachineManager.paymentActive()));

        final OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(errorDelegateMulticaster, terminal, executorService, OpiDialect.OPI_NL);
        // A cloud terminal with its own communication delegate keeps it. Any other terminal gets
        // one created on this connection with the default timeout.
        final OpiCommunicationDelegate opiCommunicationDelegate =
                CLOUD.equals(terminal.terminalAccessedBy()) &&
                        terminal.communicationDelegate() != null ? terminal.communicationDelegate() :
                        opiConnectionManager.createOpiCommunicationDelegate(errorDelegateMulticaster, this.defaultT2Timeout);

        // Recorded before the machine starts so that an abort on the same connection can find it.
        // It replaces whatever the previous flow recorded.
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));
        // The last argument is the flag the machine is tied to. A local terminal passes the shared
        // flag it claimed in doPayment; a cloud terminal passes a fresh unshared one, so the
        // shared flag is left alone.
        stateMachineManager.startStateMachine(
                executorService,
                new SaleOpiNlStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build(), opiConnectionManager, paymentDelegate,
                CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
    }

    /**
     * Deprecated void worker. Unlike the deprecated sale, it always creates its communication
     * delegate from the connection, even for a cloud terminal that has one.
     */
    @Deprecated
    private void doVoid(final ExternalTerminal terminal,
                        final eu.elnerex.mapi.core.payment.Payment payment,
                        final PaymentDelegate paymentDelegate)
            throws ValidationException {

        final ErrorDelegateMulticaster errorDelegateMulticaster = new ErrorDelegateMulticaster(
                paymentDelegate,
                stateMachineManager.cancelOngoingActionOnError(stateMachineManager.paymentActive()));

        final OpiConnectionManager opiConnectionManager = connectionManager.getConnectionManager(errorDelegateMulticaster, terminal, executorService, OpiDialect.OPI_NL);
        final OpiCommunicationDelegate opiCommunicationDelegate =
                opiConnectionManager.createOpiCommunicationDelegate(errorDelegateMulticaster, this.defaultT2Timeout);

        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

        // Runs ReversalStateMachine, the machine chosen for the VOID payment type.
        stateMachineManager.startStateMachine(
                executorService,
                new ReversalStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .logger(stateMachineManager.createLogger())
                .workstationId(Workstation.id(terminal.workstationId()))
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build(), opiConnectionManager, paymentDelegate,
                CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
    }

    /**
     * Deprecated refund worker. Same wiring as the deprecated void, with RefundStateMachine.
     */
    @Deprecated
    private void doRefund(final ExternalTerminal terminal,
                          final eu.elnerex.mapi.core.payment.Payment payment,
                          final PaymentDelegate paymentDelegate)
            throws ValidationException {

        final ErrorDelegateMulticaster errorDelegateMulticaster = new ErrorDelegateMulticaster(
                paymentDelegate,
                stateMachineManager.cancelOngoingActionOnError(stateMachineManager.paymentActive()));

        final OpiConnectionManager opiConnectionManager = connectionManager.getConnectionManager(errorDelegateMulticaster, terminal, executorService, OpiDialect.OPI_NL);
        final OpiCommunicationDelegate opiCommunicationDelegate =
                opiConnectionManager.createOpiCommunicationDelegate(errorDelegateMulticaster, this.defaultT2Timeout);

        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

        stateMachineManager.startStateMachine(
                executorService,
                new RefundStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .logger(stateMachineManager.createLogger())
                .workstationId(Workstation.id(terminal.workstationId()))
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build(), opiConnectionManager, paymentDelegate,
                CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
    }

    /**
     * Current sale worker. It differs from the deprecated one in routing connection errors and in
     * passing the terminal's shift number, which only this sale flow sets.
     */
    private void doSale(final ExternalTerminal terminal,
                        final eu.elnerex.mapi.core.payment.Payment payment,
                        final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate
    ) throws ValidationException {

        final ErrorDelegateMulticaster errorDelegateMulticaster = new ErrorDelegateMulticaster(
                delegate,
                stateMachineManager.cancelOngoingActionOnError(stateMachineManager.paymentActive()));
        // A cloud terminal gives the connection manager the plain delegate, so connection errors
        // skip the paymentActive handler. A local terminal passes the multicaster.
        final OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(
                        CLOUD.equals(terminal.terminalAccessedBy()) ? delegate : errorDelegateMulticaster, terminal, executorService, OpiDialect.OPI_NL);
        final OpiCommunicationDelegate opiCommunicationDelegate =
                CLOUD.equals(terminal.terminalAccessedBy()) &&
                        terminal.communicationDelegate() != null ? terminal.communicationDelegate() :
                        opiConnectionManager.createOpiCommunicationDelegate(errorDelegateMulticaster, this.defaultT2Timeout);

        // Recorded before starting, as in every flow that can be aborted on its current
        // connection.
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));
        stateMachineManager.startStateMachine(
                executorService,
                new SaleOpiNlStateMachine.Builder()
                        .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
                        .opiCommunicationDelegate(opiCommunicationDelegate)
                        .workstationId(Workstation.id(terminal.workstationId()))
                        .logger(stateMachineManager.createLogger())
                        .xmlMapper()
                        .languageCode(terminal.languageCode())
                        .shiftNumber(terminal.shiftNumber())
                        .terminal(terminal)
                        .build(),
                opiConnectionManager,
                delegate,
                CLOUD.equals(terminal.terminalAccessedBy()) ?
                        // cloud terminals do not use the shared payment-active flag
                        new AtomicBoolean() :
                        stateMachineManager.paymentActive());
    }

    /**
     * Current void worker. Same steps as the current sale without the shift number, running
     * ReversalStateMachine.
     */
    private void doVoid(final ExternalTerminal terminal,
                        final eu.elnerex.mapi.core.payment.Payment payment,
                        final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate
    ) throws ValidationException {

        final ErrorDelegateMulticaster errorDelegateMulticaster = new ErrorDelegateMulticaster(
                delegate,
                stateMachineManager.cancelOngoingActionOnError(stateMachineManager.paymentActive()));

        final OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(
                        CLOUD.equals(terminal.terminalAccessedBy()) ? delegate : errorDelegateMulticaster, terminal, executorService, OpiDialect.OPI_NL);
        final OpiCommunicationDelegate opiCommunicationDelegate =
                CLOUD.equals(terminal.terminalAccessedBy()) &&
                        terminal.communicationDelegate() != null ? terminal.communicationDelegate() :
                        opiConnectionManager.createOpiCommunicationDelegate(errorDelegateMulticaster, this.defaultT2Timeout);

        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

        stateMachineManager.startStateMachine(
                executorService,
                new ReversalStateMachine.Builder()
                        .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
                        .opiCommunicationDelegate(opiCommunicationDelegate)
                        .logger(stateMachineManager.createLogger())
                        .workstationId(Workstation.id(terminal.workstationId()))
                        .xmlMapper()
                        .languageCode(terminal.languageCode())
                        .terminal(terminal)
                        .build(),
                opiConnectionManager,
                delegate,
                CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
    }

    /**
     * Current refund worker. The flag passed to the machine follows the same local-or-cloud rule
     * as sale and void.
     */
    private void doRefund(final ExternalTerminal terminal,
                          final eu.elnerex.mapi.core.payment.Payment payment,
                          final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate
    ) throws ValidationException {

        final ErrorDelegateMulticaster errorDelegateMulticaster = new ErrorDelegateMulticaster(
                delegate,
                stateMachineManager.cancelOngoingActionOnError(stateMachineManager.paymentActive()));

        // Unlike sale and void, the multicaster is used for cloud terminals as well. The shared
        // paymentActive flag is passed below for a local terminal only, which claimed it.
        final OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(errorDelegateMulticaster, terminal, executorService, OpiDialect.OPI_NL);
        // The cloud terminal's own communication delegate is still preferred, even though the
        // connection manager always gets the multicaster.
        final OpiCommunicationDelegate opiCommunicationDelegate =
                CLOUD.equals(terminal.terminalAccessedBy()) &&
                        terminal.communicationDelegate() != null ? terminal.communicationDelegate() :
                        opiConnectionManager.createOpiCommunicationDelegate(errorDelegateMulticaster, this.defaultT2Timeout);

        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

        stateMachineManager.startStateMachine(
                executorService,
                new RefundStateMachine.Builder()
                        .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
                        .opiCommunicationDelegate(opiCommunicationDelegate)
                        .logger(stateMachineManager.createLogger())
                        .workstationId(Workstation.id(terminal.workstationId()))
                        .xmlMapper()
                        .languageCode(terminal.languageCode())
                        .terminal(terminal)
                        .build(),
                opiConnectionManager,
                delegate,
                CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
    }

    /**
     * Checks the optional request id and merchant reference before a flow is chosen. Any failure
     * is thrown as a ValidationException that carries the error code for the caller.
     */
    private void validatePaymentInput(final eu.elnerex.mapi.core.payment.Payment payment)
            throws ValidationException {
        // A null or empty request id skips the check entirely.
        if (payment.requestId() != null && !payment.requestId().isEmpty()) {
            // check if requestID only contains digits
            try {
                // Caps the id at 9 characters. Example: "1234567890" would parse as unsigned,
                // since it is below 4294967295, but it is rejected here by length.
                if (payment.requestId().length() > 9) {
                    throw new NumberFormatException();
                }
                // The parsed value is discarded; only whether parsing throws matters. Example:
                // "12a" or "-5" throws NumberFormatException, which becomes PAYMENT_ID_INVALID.
                Integer.parseUnsignedInt(payment.requestId());
            } catch (final NumberFormatException exception) {
                throw new ValidationException(PAYMENT_ID_INVALID);
            }
        }

        final String merchantReference = payment.merchantReference();
        // A null reference is accepted. An empty one, or one longer than 100 characters, is
        // rejected: 100 characters pass and 101 fail.
        if (merchantReference != null &&
                (merchantReference.isEmpty() || merchantReference.length() > 100)
        ) {
            throw new ValidationException(MERCHANT_REFERENCE_INVALID);
        }
    }

    @Override
    public void preAuthorisation(ExternalTerminal terminal, PreAuthorisationRequest request, TokenServiceDelegate delegate) {
        doPreAuthorisation(terminal, request, delegate);
    }

    @Override
    public void preAuthorisation(ExternalTerminal terminal, eu.elnerex.mapi.core.api.request.PreAuthorisationRequest request, TokenDelegate delegate) {
        doPreAuthorisation(terminal, request, delegate);
    }

    /**
     * Starts a pre-authorisation token flow. It does not claim paymentActive, check an amount or
     * catch exceptions, so a failure while setting up the connection or the machine reaches the
     * caller.
     */
    public void doPreAuthorisation(final ExternalTerminal terminal,
                                   final eu.elnerex.mapi.core.api.request.PreAuthorisationRequest request,
                                   final TokenDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("pre authorisation")
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());
        // The cancel handler is built from paymentActive, even though this flow never claimed that
        // flag.
        final ErrorDelegateMulticaster errorDelegateMulticaster = new ErrorDelegateMulticaster(
                delegate,
                stateMachineManager.cancelOngoingActionOnError(stateMachineManager.paymentActive()));

        // Cloud terminals give the connection manager the plain delegate; local terminals give it
        // the multicaster, as in the current payment workers.
        final OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(
                        CLOUD.equals(terminal.terminalAccessedBy()) ? delegate : errorDelegateMulticaster,
                        terminal,
                        this.executorService,
                        OpiDialect.OPI_NL);
        final OpiCommunicationDelegate opiCommunicationDelegate =
                CLOUD.equals(terminal.terminalAccessedBy()) &&
                        terminal.communicationDelegate() != null ? terminal.communicationDelegate() :
                        opiConnectionManager.createOpiCommunicationDelegate(errorDelegateMulticaster, this.defaultT2Timeout);

        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

        // Passes the shared paymentActive for every terminal, cloud included, unlike the payment
        // workers.
        stateMachineManager.startStateMachine(
                executorService,
                new PreAuthorisationStateMachine.Builder()
                        .initialiseAsTokenFlow(delegate)
                        .opiCommunicationDelegate(opiCommunicationDelegate)
                        .workstationId(Workstation.id(terminal.workstationId()))
                        .logger(stateMachineManager.createLogger())
                        .xmlMapper()
                        .preAuthorisationRequest(request)
                        .languageCode(terminal.languageCode())
                        .terminal(terminal)
                        .build(),
                opiConnectionManager,
                delegate,
                stateMachineManager.paymentActive());
    }

    @Override
    public void financialAdvice(ExternalTerminal terminal, FinancialAdviceRequest request, TokenServiceDelegate delegate) {
        doFinancialAdvice(terminal, request, delegate);
    }

    @Override
    public void financialAdvice(ExternalTerminal terminal, eu.elnerex.mapi.core.api.request.FinancialAdviceRequest request, TokenDelegate delegate) {
        doFinancialAdvice(terminal, request, delegate);
    }

    /**
     * Starts a card financial-advice token flow, built the same way as doPreAuthorisation but with
     * CardFinancialAdviceStateMachine and the advice request.
     */
    public void doFinancialAdvice(final ExternalTerminal terminal,
                                  final eu.elnerex.mapi.core.api.request.FinancialAdviceRequest request,
                                  final TokenDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("financial advice")
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());
        final ErrorDelegateMulticaster errorDelegateMulticaster = new ErrorDelegateMulticaster(
                delegate,
                stateMachineManager.cancelOngoingActionOnError(stateMachineManager.paymentActive()));

        final OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(
                        CLOUD.equals(terminal.terminalAccessedBy()) ? delegate : errorDelegateMulticaster,
                        terminal,
                        this.executorService,
                        OpiDialect.OPI_NL);
        final OpiCommunicationDelegate opiCommunicationDelegate =
                CLOUD.equals(terminal.terminalAccessedBy()) &&
                        terminal.communicationDelegate() != null ? terminal.communicationDelegate() :
                        opiConnectionManager.createOpiCommunicationDelegate(errorDelegateMulticaster, this.defaultT2Timeout);

        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

        // As with pre-authorisation, the shared flag is passed whatever the terminal type.
        stateMachineManager.startStateMachine(
                executorService,
                new CardFinancialAdviceStateMachine.Builder()
                        .initialiseAsTokenFlow(delegate)
                        .opiCommunicationDelegate(opiCommunicationDelegate)
                        .workstationId(Workstation.id(terminal.workstationId()))
                        .logger(stateMachineManager.createLogger())
                        .xmlMapper()
                        .financialAdviceRequest(request)
                        .languageCode(terminal.languageCode())
                        .terminal(terminal)
                        .build(),
                opiConnectionManager,
                delegate,
                stateMachineManager.paymentActive());
    }
    @Override
    public void reservation(ExternalTerminal externalTerminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate paymentDelegate) {
        // The amount is checked before doReservation claims the flag. A rejected amount therefore
        // leaves the flag untouched and needs no release.
        if (payment.hasInvalidAmount()) {
            paymentDelegate.onError(new Error(AMOUNT_REQUIRED));
        } else {
            doReservation(externalTerminal, payment, paymentDelegate);
        }
    }

    /**
     * Deprecated reservation worker. Unlike a payment, it claims the flag for every terminal,
     * cloud included.
     */
    @Deprecated
    private void doReservation(final ExternalTerminal terminal,
                               final eu.elnerex.mapi.core.payment.Payment payment,
                               final eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate paymentDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("reservation")
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());
        // Claimed as a local payment claims it: the reservation is refused while another flow holds
        // the flag, and gives it back when it stops.
        if (!stateMachineManager.paymentActive().compareAndSet(false, true)) {
            // The flag is left set because it belongs to the flow that holds it, and the return
            // stops any connection from being opened.
            paymentDelegate.onError(FLOW_ALREADY_HAPPENING);
            paymentDelegate.onError(new Error(FLOW_ALREADY_HAPPENING));
            return;
        }

        // Built from the delegate alone, with no cancel handler. A connection error here therefore
        // does not go through the paymentActive handler.
        final ErrorDelegateMulticaster errorDelegateMulticaster = new ErrorDelegateMulticaster(
                paymentDelegate
        );
        // The connection manager always gets the multicaster, and the communication delegate is
        // always created on the connection, even for a cloud terminal.
        final OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(errorDelegateMulticaster, terminal, executorService, OpiDialect.OPI_NL);
        final OpiCommunicationDelegate opiCommunicationDelegate =
                opiConnectionManager.createOpiCommunicationDelegate(errorDelegateMulticaster, this.defaultT2Timeout);

        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

        // Uses the startStateMachine form without a flag argument.
        stateMachineManager.startStateMachine(
                executorService,
                new ReservationStateMachine.Builder()
                        .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                        .opiCommunicationDelegate(opiCommunicationDelegate)
                        .workstationId(Workstation.id(terminal.workstationId()))
                        .logger(stateMachineManager.createLogger())
                        .xmlMapper()
                        .languageCode(terminal.languageCode())
                        .terminal(terminal)
                        .build(), opiConnectionManager, paymentDelegate);
    }

    @Override
    public void reservation(ExternalTerminal externalTerminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) {
        // Same pre-check as the older reservation, so a bad amount never reaches the claim.
        if (payment.hasInvalidAmount()) {
            paymentDelegate.onError(new Error(AMOUNT_REQUIRED));
        } else {
            doReservation(externalTerminal, payment, paymentDelegate);
        }
    }

    /**
     * Current reservation worker. It claims the flag for every terminal as the older one does, but
     * routes connection errors and picks the communication delegate by terminal type.
     */
    private void doReservation(final ExternalTerminal terminal,
                               final eu.elnerex.mapi.core.payment.Payment payment,
                               final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate paymentDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("reservation")
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());
        // As in the older reservation, the flag is claimed, and the reservation refused while
        // another flow holds it.
        if (!stateMachineManager.paymentActive().compareAndSet(false, true)) {
            paymentDelegate.onError(FLOW_ALREADY_HAPPENING);
            paymentDelegate.onError(new Error(FLOW_ALREADY_HAPPENING));
            return;
        }

        final ErrorDelegateMulticaster errorDelegateMulticaster = new ErrorDelegateMulticaster(
                paymentDelegate
        );
        // Cloud terminals give the connection manager the plain delegate; others give it the
        // multicaster.
        final OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(
                        CLOUD.equals(terminal.terminalAccessedBy()) ? paymentDelegate : errorDelegateMulticaster,
                        terminal,
                        executorService,
                        OpiDialect.OPI_NL);
        // A cloud terminal's own communication delegate is preferred when present; otherwise one
        // is created with the default timeout.
        final OpiCommunicationDelegate opiCommunicationDelegate =
                CLOUD.equals(terminal.terminalAccessedBy()) &&
                        terminal.communicationDelegate() != null ? terminal.communicationDelegate() :
                        opiConnectionManager.createOpiCommunicationDelegate(errorDelegateMulticaster, this.defaultT2Timeout);

        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

        stateMachineManager.startStateMachine(
                executorService,
                new ReservationStateMachine.Builder()
                        .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(paymentDelegate, executorService))
                        .opiCommunicationDelegate(opiCommunicationDelegate)
                        .workstationId(Workstation.id(terminal.workstationId()))
                        .logger(stateMachineManager.createLogger())
                        .xmlMapper()
                        .languageCode(terminal.languageCode())
                        .terminal(terminal)
                        .build(), opiConnectionManager, paymentDelegate);
    }

    /**
     * Starts the flexo administration flow. It claims no flag, yet it records its connection and
     * ties the machine to the shared paymentActive.
     */
    private void returnFlexo(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("flexo")
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        final ErrorDelegateMulticaster errorDelegateMulticaster = new ErrorDelegateMulticaster(
                terminalDelegate,
                stateMachineManager.cancelOngoingActionOnError(stateMachineManager.paymentActive()));
        // Always uses the multicaster and a communication delegate created on the connection,
        // whatever the terminal type.
        final OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(errorDelegateMulticaster, terminal, executorService, OpiDialect.OPI_NL);
        final OpiCommunicationDelegate opiCommunicationDelegate =
                opiConnectionManager.createOpiCommunicationDelegate(errorDelegateMulticaster, this.defaultT2Timeout);

        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiConnectionManager));

        // The caller's TerminalDelegate is wrapped for the service's executor, and the shared flag
        // is passed as the last argument.
        stateMachineManager.startStateMachine(executorService,
                new FlexoStateMachine.Builder()
                        .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(
                                terminalDelegate,
                                executorService
                                )
                        )
                        .opiCommunicationDelegate(opiCommunicationDelegate)
                        .workstationId(Workstation.id(terminal.workstationId()))
                        .logger(stateMachineManager.createLogger())
                        .xmlMapper()
                        .languageCode(terminal.languageCode())
                        .terminal(terminal)
                        .build(), opiConnectionManager,
                terminalDelegate,
                stateMachineManager.paymentActive()
        );
    }

    @Override
    public void close() throws Exception {
        // Under standard ExecutorService behaviour, already submitted tasks still run but new ones
        // are refused. The static managers and any executors built for aborts on a new connection
        // are not touched.
        executorService.shutdown();
    }
}
