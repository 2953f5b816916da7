/*
 * Routes payment and abort requests for an OPI terminal to state machines that use the OPI_NL
 * dialect. A payment is logged, claims the shared paymentActive flag when the terminal is LOCAL,
 * has its amount and input checked, and is then sent by type to a sale, refund or void method.
 * Each of those methods builds an error fan-out, gets a connection manager and a communication
 * delegate, records the ongoing connection in the StateMachineManager, and builds a state machine
 * that the manager starts. The paymentActive flag is the state shared across calls, so every early
 * exit for a LOCAL payment must clear it again. An abort does not touch the flag and runs on a
 * fresh executor of its own.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.ErrorDelegateMulticaster;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.ValidationException;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OngoingConnectionInformation;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentDelegate;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;

import org.apache.commons.lang3.ObjectUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class PaymentService implements PaymentApi {

    /**
     * Lazily created by instance(), which always uses the no-argument constructor and therefore
     * the default timeouts.
     */
    private static PaymentService instance;
    private final long ABORT_T2_TIMEOUT = 6000L;
    /**
     * 6000 * 25 = 150000, the timeout given to the communication delegate for sale, refund and
     * void.
     */
    private final long DEFAULT_T2_TIMEOUT = ABORT_T2_TIMEOUT * 25L;

    /**
     * Shared by every request on this service; it holds the paymentActive flag and the ongoing
     * connection information.
     */
    private final StateMachineManager stateMachineManager;
    private final ConnectionManager connectionManager;

    private final long defaultT2Timeout;
    private final long abortT2Timeout;

    /**
     * A single-thread pool, so tasks that payment flows submit to it, including those of each
     * OpiPaymentDelegate, run one at a time in submission order.
     */
    private ExecutorService executorService;

    /**
     * Constructs a PaymentService object.
     */
    public PaymentService() {
        this.defaultT2Timeout = DEFAULT_T2_TIMEOUT;
        this.abortT2Timeout = ABORT_T2_TIMEOUT;

        this.stateMachineManager = new StateMachineManager();
        this.connectionManager = new ConnectionManager();
        this.executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Constructs a PaymentService object.
     */
    PaymentService(long defaultT2Timeout, long abortT2Timeout) {
        this.defaultT2Timeout = defaultT2Timeout;
        this.abortT2Timeout = abortT2Timeout;

        this.stateMachineManager = new StateMachineManager();
        this.connectionManager = new ConnectionManager();
        this.executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Returns the singleton instance of PaymentService.
     *
     * @return The PaymentService instance
     */
    public static PaymentService instance() {
        if (instance == null) {
            instance = new PaymentService();
        }
        return instance;
    }

    @Override
    public void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) {
        initiatePayment(terminal, payment, delegate);
    }

    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate delegate) {
        doAbortOnNewConnection(terminal, delegate);
    }

    /**
     * Control reaches a flow method only after the flag claim, the amount check and
     * validatePaymentInput have all passed.
     */
    private void initiatePayment(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) {
        // Logged before any check, so a rejected payment is also logged as INITIATED.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION)
                .build());

        // For LOCAL terminals compareAndSet(false, true) both tests and claims the flag, so a
        // second LOCAL payment that arrives while one is active is rejected. Any other access type
        // skips this test and never claims the flag.
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && !stateMachineManager.paymentActive().compareAndSet(false, true)) {
            delegate.onError(MAPIError.FLOW_ALREADY_HAPPENING);
            delegate.onError(new Error(MAPIError.FLOW_ALREADY_HAPPENING));
            return;
        }

        if (payment.hasInvalidAmount()) {
            delegate.onError(new Error(MAPIError.AMOUNT_REQUIRED));
            // Releases the flag claimed above so the next payment is not rejected as already
            // happening. A CLOUD payment claimed nothing, so it leaves the flag alone.
            if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
                stateMachineManager.paymentActive().set(false);
            }
            return;
        }

        // ValidationException must stay before the general catch. Both paths clear the active flag
        // a LOCAL payment claimed before reporting, and any other failure is reported as
        // TERMINAL_CONNECTION_LOST.
        try {
            validatePaymentInput(payment);
            // The flow methods only build and start a state machine, so this try covers the setup
            // and not the outcome of the transaction.
            switch (payment.type()) {
                case SALE -> doSale(terminal, payment, delegate);
                case REFUND -> doRefund(terminal, payment, delegate);
                case VOID -> doVoid(terminal, payment, delegate);
                // Any other type is reported below and releases the active flag claimed above.
                default -> throw new ValidationException(MAPIError.FUNCTION_NOT_SUPPORTED);
            }
        } catch (ValidationException e) {
            MPALogging.log("Failed to complete the payment: " + e, e);
            if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
                stateMachineManager.paymentActive().set(false);
            }
            delegate.onError(e.errorCode());
            delegate.onError(new Error(e.errorCode()));
        } catch (Exception e) {
            MPALogging.log("Failed to complete the payment: " + e, e);
            if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
                stateMachineManager.paymentActive().set(false);
            }
            delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    private void doSale(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) throws ValidationException {

        // Errors go both to the caller's delegate and to the object the manager returns for the
        // shared active flag.
        ErrorDelegate errorDelegate =
                new ErrorDelegateMulticaster(new ErrorDelegate[]{delegate, stateMachineManager.cancelOngoingActionOnError(stateMachineManager.paymentActive())});

        // Only in a sale does a CLOUD terminal's connection manager get the plain caller delegate
        // instead of the fan-out. Refund and void always pass the fan-out.
        OpiConnectionManager opiNlConnectionManager =
                this.connectionManager.getConnectionManager(
                        TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? delegate : errorDelegate, terminal, executorService, OpiDialect.OPI_NL);

        // A CLOUD terminal that carries its own communication delegate uses it. A CLOUD terminal
        // without one, and every LOCAL terminal, gets a new delegate with the 150000 payment
        // timeout.
        OpiCommunicationDelegate opiCommunicationDelegate =
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && (terminal.communicationDelegate() != null) ?
                        terminal.communicationDelegate()
                        :
                        opiNlConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

        // Stored before the machine starts, so the manager already knows the current connection
        // while the flow runs.
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiNlConnectionManager));

        SaleOpiChStateMachine stateMachine = new SaleOpiChStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .shiftNumber(terminal.shiftNumber())
                .terminal(terminal)
                .build();

        // A CLOUD payment gets a fresh AtomicBoolean, which starts false, so nothing it does
        // reaches the shared flag. A LOCAL payment passes the shared flag that it claimed at
        // entry.
        stateMachineManager.startStateMachine(
                executorService,
                stateMachine,
                opiNlConnectionManager,
                delegate,
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive());
    }

    /**
     * Sets both abort markers on the logger before any connection is made, then builds and starts
     * an AbortStateMachine on channel 0 only.
     */
    private void doAbortOnNewConnection(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on new connection")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        ElkLogger.instance().setAbortByMerchant(true);
        ElkLogger.instance().setAbortOnNewConnection(true);
        // A new single-thread pool for each abort, separate from the service's pool, so the abort
        // does not queue behind tasks already on that pool.
        var executorService = Executors.newFixedThreadPool(1);
        final OpiConnectionManager connectionManager =
                this.connectionManager.getConnectionManager(delegate, terminal, executorService, OpiDialect.OPI_NL, ConnectionManager.ChannelSelector.CHANNEL_0_ONLY);

        // Uses the abort timeout (6000 unless given to the constructor), not the payment timeout.
        final OpiCommunicationDelegate opiCommunicationDelegate =
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && (terminal.communicationDelegate() != null) ?
                        terminal.communicationDelegate()
                        :
                        connectionManager.createOpiCommunicationDelegate(delegate, abortT2Timeout);

        var stateMachine = new AbortStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(this.stateMachineManager.createLogger())
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .xmlMapper()
                .build();

        // No active flag is passed and no ongoing connection information is stored, so an abort
        // leaves both as the running payment set them.
        stateMachineManager.startStateMachine(
                executorService,
                stateMachine,
                connectionManager,
                delegate);
    }

    /**
     * Follows the same steps as doSale, except that the connection manager always gets the fan-out
     * and no shift number is set.
     */
    private void doRefund(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) throws ValidationException {

        ErrorDelegate errorDelegate =
                new ErrorDelegateMulticaster(new ErrorDelegate[]{delegate, stateMachineManager.cancelOngoingActionOnError(stateMachineManager.paymentActive())});

        OpiConnectionManager opiNlConnectionManager =
                this.connectionManager.getConnectionManager(
                        errorDelegate, terminal, executorService, OpiDialect.OPI_NL);

        OpiCommunicationDelegate opiCommunicationDelegate =
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && (terminal.communicationDelegate() != null) ?
                        terminal.communicationDelegate()
                        :
                        opiNlConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiNlConnectionManager));

        RefundStateMachine stateMachine = new RefundStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .logger(stateMachineManager.createLogger())
                .workstationId(Workstation.id(terminal.workstationId()))
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        stateMachineManager.startStateMachine(
                executorService,
                stateMachine,
                opiNlConnectionManager,
                delegate,
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive()
        );
    }

    /**
     * Follows the same steps as doRefund but builds a ReversalStateMachine.
     */
    private void doVoid(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) throws ValidationException {

        ErrorDelegate errorDelegate =
                new ErrorDelegateMulticaster(new ErrorDelegate[]{delegate, stateMachineManager.cancelOngoingActionOnError(stateMachineManager.paymentActive())});

        OpiConnectionManager opiNlConnectionManager =
                this.connectionManager.getConnectionManager(
                        errorDelegate, terminal, executorService, OpiDialect.OPI_NL);

        OpiCommunicationDelegate opiCommunicationDelegate =
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) && (terminal.communicationDelegate() != null) ?
                        terminal.communicationDelegate()
                        :
                        opiNlConnectionManager.createOpiCommunicationDelegate(errorDelegate, defaultT2Timeout);

        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(opiNlConnectionManager));

        ReversalStateMachine stateMachine = new ReversalStateMachine.Builder()
                .initialiseAsPaymentFlow(payment, new OpiPaymentDelegate(delegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .logger(stateMachineManager.createLogger())
                .workstationId(Workstation.id(terminal.workstationId()))
                .xmlMapper()
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();

        stateMachineManager.startStateMachine(
                executorService,
                stateMachine,
                opiNlConnectionManager,
                delegate,
                TerminalAccessedBy.CLOUD.equals(terminal.terminalAccessedBy()) ? new AtomicBoolean() : stateMachineManager.paymentActive()
        );
    }

    /**
     * Rejects only the request id and merchant reference, and an absent field is accepted in both
     * cases.
     */
    private void validatePaymentInput(Payment payment) throws ValidationException {
        // A null or empty request id skips the check. The refund flow then generates an id.
        if (ObjectUtils.isNotEmpty(payment.requestId())) {
            try {
                // Caps the id at nine characters before parsing. For example "123456789" passes,
                // "1234567890" is rejected by length even though it fits an unsigned int, and
                // "12a" fails the parse.
                if (payment.requestId().length() > 9) throw new NumberFormatException();
                Integer.parseUnsignedInt(payment.requestId());
            } catch (NumberFormatException e) {
                throw new ValidationException(MAPIError.PAYMENT_ID_INVALID);
            }
        }

        final var merchantReference = payment.merchantReference();
        if (merchantReference != null) {
            // A present reference must be 1 to 100 characters long: "" and a 101-character string
            // are rejected, and exactly 100 passes.
            if (merchantReference.isEmpty() || merchantReference.length() > 100) {
                throw new ValidationException(MAPIError.MERCHANT_REFERENCE_INVALID);
            }
        }
    }
}
