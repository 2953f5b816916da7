/*
 * Runs payments, account verifications, card reads and aborts against an external terminal, each
 * on its own named worker thread so the calling method returns at once. Each flow-starting method
 * logs an INITIATED event, checks the shared static paymentActive flag (aborts also claim
 * abortActive), and sets the flag. It then starts a thread that builds a state machine from the
 * factory's cached terminal service and clears the flag in a finally block. The payment overloads
 * all end in the five-argument form, with a null card circuit or SINGLE socket mode where the
 * caller gives none. Results and errors reach the caller only through the delegate passed in, and
 * paymentStateMachine keeps the latest payment machine so cancelOngoingPayment can stop it.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.api.payment.OpiPaymentApi;
import eu.elnerex.mapi.opi.api.payment.request.Payment;
import eu.elnerex.mapi.opi.core.BaseService;
import eu.elnerex.mapi.opi.core.OpiServiceFactory;
import eu.elnerex.mapi.opi.core.OpiServiceFactoryImpl;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;
import eu.elnerex.mapi.opi.de.payment.machine.AbortStateMachine;
import eu.elnerex.mapi.opi.de.payment.machine.PaymentStateMachine;

import org.apache.commons.lang3.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PaymentService extends BaseService implements OpiPaymentApi {

    /**
     * Supplies the terminal services that every state machine here is built on; the two
     * constructors differ only in whether a given terminal client factory is passed into it.
     */
    private final OpiServiceFactory opiServiceFactory;

    /**
     * Volatile because worker threads write it while cancelOngoingPayment may read it from another
     * thread; only payment, account verification and payment-after-card-read workers assign it, so
     * card reads and aborts leave the previous machine in place.
     */
    private volatile PaymentStateMachine paymentStateMachine;

    /**
     * Set on the calling thread before a worker starts and cleared in the worker's finally block,
     * so a second request arriving before the worker runs is still seen as busy. An abort claims
     * abortActive with compareAndSet, so of two aborts at once only one gets through.
     */
    private static volatile boolean paymentActive;
    private static final AtomicBoolean abortActive = new AtomicBoolean();

    /**
     * Created on the first call to instance() and returned on every later call; the public
     * constructors can still create separate objects, which share the static flags.
     */
    private static PaymentService instance;

    public PaymentService() {
        super(XmlSerializer.instance());
        opiServiceFactory = new OpiServiceFactoryImpl();
    }

    public PaymentService(SocketFactory socketFactory, TerminalClientFactory terminalClientFactory) {
        super(XmlSerializer.instance(), socketFactory, terminalClientFactory);
        opiServiceFactory = new OpiServiceFactoryImpl(terminalClientFactory);
    }

    public static PaymentService instance() {
        if (instance == null) {
            instance = new PaymentService();
        }
        return instance;
    }

    @Override
    public void payment(ExternalTerminal terminal, Payment payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate) {
        // The OPI payment carries its own card circuit and socket mode, so they are unpacked here
        // and passed to the five-argument overload.
        payment(terminal, payment, payment.cardCircuit(), delegate, payment.socketMode());
    }

    @Override
    public void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
        // Unlike the other overloads this goes to initiatePayment, whose amount check lets a SALE
        // with an invalid amount through.
        initiatePayment(terminal, payment, payment.cardCircuit(), delegate, payment.socketMode());
    }

    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        // An abort on a new connection goes through the same path as one on the same connection,
        // so it is logged with the "abort on same connection" label.
        abort(terminal, delegate);
    }

    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate delegate) {
        abort(terminal, delegate);
    }

    /**
     * api, payment without a specific card circuit on the given socket mode
     *
     * @param payment the payment to initiate
     */
    @Override
    public void payment(ExternalTerminal terminal,
                        final eu.elnerex.mapi.core.payment.Payment payment,
                        final PaymentDelegate delegate,
                        SocketMode socketMode) {
        // A null circuit means no specific card circuit is requested; the state machine receives
        // it unchanged.
        payment(terminal, payment, null, delegate, socketMode);

    }

    /**
     * api, payment without a specific card circuit on a single socket
     *
     * @param payment the payment to initiate
     */
    @Override
    public void payment(final ExternalTerminal terminal,
                        final eu.elnerex.mapi.core.payment.Payment payment,
                        final PaymentDelegate delegate) {
        payment(terminal, payment, null, delegate, SocketMode.SINGLE);

    }

    /**
     * api, payment with a specific card circuit on a single socket
     *
     * @param payment the payment to initiate
     */
    @Override
    public void payment(ExternalTerminal terminal,
                        final eu.elnerex.mapi.core.payment.Payment payment,
                        final CardCircuit circuit,
                        final PaymentDelegate delegate) {

        payment(terminal, payment, circuit, delegate, SocketMode.SINGLE);

    }

    /**
     * api, payment with a specific card circuit on the given socket mode
     *
     * @param payment the payment to initiate
     */
    @Override
    public void payment(final ExternalTerminal terminal,
                        final eu.elnerex.mapi.core.payment.Payment payment,
                        final CardCircuit cardCircuit,
                        final PaymentDelegate delegate, final SocketMode socketMode) {

        // The logged transaction type is the type's text split on underscores and rejoined with
        // spaces; split drops empty pieces, so "A__B" is logged as "A B".
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(), '_'), ' '))
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION).build());

        // Only a LOCAL terminal is refused while a flow is flagged; other access modes start
        // another worker, which replaces paymentStateMachine when it runs.
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && paymentActive) {
            primaryFlowAlreadyHappening(delegate);
            return;
        }

        // Checked before the flag is set, so a rejected amount leaves no busy state behind.
        if (payment.hasInvalidAmount()) {
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.AMOUNT_REQUIRED));
            return;
        }
        paymentActive = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The machine is built inside the worker, so the cached service lookup runs
                    // off the caller's thread, and an exception from it still reaches the finally
                    // block.
                    paymentStateMachine = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
                    paymentStateMachine.startPayment(payment, cardCircuit, delegate, socketMode);
                } finally {
                    // Cleared however startPayment ends, including by an exception, so a failed
                    // flow does not block later requests.
                    paymentActive = false;
                }
            }
        });
        thread.setName("[Thread: Payment]");
        thread.start();
    }

    /**
     * api, in case this is an account verification
     *
     * @param payment the payment to initiate
     */
    @Override
    public void accountVerification(ExternalTerminal terminal,
                        final eu.elnerex.mapi.core.payment.Payment payment,
                        final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(), '_'), ' '))
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION).build());

        // Same gate as a payment, but account verification has no amount check at all.
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && paymentActive) {
            primaryFlowAlreadyHappening(delegate);
            return;
        }

        paymentActive = true;

        Thread thread = new Thread(() -> {
            try {
                paymentStateMachine = new PaymentStateMachine(serializer,
                        opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
                // The two-argument startPayment is used, so no card circuit or socket mode reaches
                // the machine.
                paymentStateMachine.startPayment(payment, delegate);
            } finally {
                paymentActive = false;
            }
        });
        thread.setName("[Thread: Account Verification]");
        thread.start();
    }

    /**
     * The delegate is told twice, once through the bare MAPIError overload and once through the
     * wrapped Error overload.
     */
    private void notAFlowHappening(final TerminalDelegate delegate) {
        delegate.onError(MAPIError.NOT_A_FLOW_HAPPENING);
        delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.NOT_A_FLOW_HAPPENING));
    }

    private void notAFlowHappening(final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
        delegate.onError(MAPIError.NOT_A_FLOW_HAPPENING);
        delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.NOT_A_FLOW_HAPPENING));
    }

    /**
     * Takes the common ErrorDelegate type, so payment and card-read delegates both use this one
     * refusal path.
     */
    private void primaryFlowAlreadyHappening(final eu.elnerex.mapi.core.payment.ErrorDelegate delegate) {
        delegate.onError(MAPIError.FLOW_ALREADY_HAPPENING);
        delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FLOW_ALREADY_HAPPENING));
    }

    private void secondaryFlowAlreadyHappening(final TerminalDelegate delegate) {
        delegate.onError(MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING);
        delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING));
    }

    /**
     * Does nothing unless a flow is flagged and a payment machine exists; stopPayment runs on the
     * caller's thread and the flag is cleared without waiting for the worker, whose finally clears
     * it again.
     */
    public void cancelOngoingPayment() {
        if (paymentActive && paymentStateMachine != null) {
            paymentStateMachine.stopPayment();
            paymentActive = false;
        }
    }

    public void initiatePayment(final ExternalTerminal terminal,
                                final eu.elnerex.mapi.core.payment.Payment payment,
                                final CardCircuit cardCircuit,
                                final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate, final SocketMode socketMode) {

        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(), '_'), ' '))
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION).build());

        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && paymentActive) {
            primaryFlowAlreadyHappening(delegate);
            return;
        }
        // The amount check applies only to non-SALE types here; a SALE with an invalid amount
        // still starts a worker.
        if (!eu.elnerex.mapi.core.payment.Payment.Type.SALE.equals(payment.type()) && payment.hasInvalidAmount()){
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.AMOUNT_REQUIRED));
            return;
        }

        paymentActive = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    paymentStateMachine = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
                    paymentStateMachine.startPayment(payment, cardCircuit, delegate, socketMode);
                } finally {
                    paymentActive = false;
                }
            }
        });
        thread.setName("[Thread: Payment]");
        thread.start();
    }


    public void cardRead(ExternalTerminal terminal,
                         final eu.elnerex.mapi.core.payment.CardReadDelegate delegate,
                         CardReadRequest request) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card read")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());

        // A card read is a flow like a payment: a LOCAL terminal that runs one refuses it.
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && paymentActive) {
            primaryFlowAlreadyHappening(delegate);
            return;
        }

        // Built on the calling thread before the flag is set, so if the service lookup throws,
        // paymentActive stays false and no worker starts.
        final CardReadStateMachine machine = new CardReadStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal, request);
        paymentActive = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    machine.readCard(delegate);
                } finally {
                    paymentActive = false;
                }
            }
        });
        // The card-read machine is not stored in paymentStateMachine, so cancelOngoingPayment
        // cannot stop a card read.
        thread.setName("[Thread: Card Read]");
        thread.start();
    }

    public void paymentAfterCardRead(ExternalTerminal terminal,
                                     final eu.elnerex.mapi.core.payment.Payment payment,
                                     final eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {

        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(), '_'), ' '))
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION).build());

        // The busy check here depends on whether the terminal has a communication delegate rather
        // than on its access mode: a terminal that has one starts even while a flow is flagged.
        if (terminal.communicationDelegate() == null && paymentActive) {
            primaryFlowAlreadyHappening(delegate);
            return;
        }

        paymentActive = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    paymentStateMachine = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
                    // directlyStartPayment is used in place of startPayment, as this follows a
                    // card read that has already run.
                    paymentStateMachine.directlyStartPayment(payment, delegate);
                } finally {
                    paymentActive = false;
                }
            }
        });
        thread.setName("[Thread: Payment After CardRead]");
        thread.start();
    }

    @Override
    public void abort(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on same connection")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        // Marked as a merchant abort before any check, so the mark stays even when the abort is
        // refused below.
        ElkLogger.instance().setAbortByMerchant(true);

        // This overload refuses when no flow is flagged, whatever the terminal's access mode.
        if (!paymentActive) {
            notAFlowHappening(delegate);
            return;
        }
        // Claimed in one step before the worker starts, so a second abort arriving meanwhile is
        // rejected.
        if (!abortActive.compareAndSet(false, true)) {
            secondaryFlowAlreadyHappening(delegate);
            return;
        }

        final AbortStateMachine machine = new AbortStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    machine.abort(delegate);
                } finally {
                    // Clears both flags once the abort ends, so the interrupted payment no longer
                    // counts as running even if its own worker has not finished.
                    abortActive.set(false);
                    paymentActive = false;
                }
            }
        });
        thread.setName("[Thread: Abort]");
        thread.start();
    }

    @Override
    public void abort(ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on same connection")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        ElkLogger.instance().setAbortByMerchant(true);

        // Only a LOCAL terminal is told no flow is running; other terminals can abort with no flow
        // flagged.
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && !paymentActive) {
            notAFlowHappening(delegate);
            return;
        }
        // Claims the abort in one step; only a LOCAL terminal is refused when one already runs.
        if (!abortActive.compareAndSet(false, true) && TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy())) {
            secondaryFlowAlreadyHappening(delegate);
            return;
        }

        final AbortStateMachine machine = new AbortStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    machine.abort(delegate);
                } finally {
                    // Clears abortActive even when this call went ahead without winning the claim,
                    // as a non-LOCAL terminal may.
                    abortActive.set(false);
                    paymentActive = false;
                }
            }
        });
        thread.setName("[Thread: Abort]");
        thread.start();
    }
}
