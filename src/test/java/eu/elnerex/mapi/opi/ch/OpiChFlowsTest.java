/*
 * Each test starts a new StandInTerminal and points an OPI_CH single-socket terminal, workstation
 * POS1, at its nlPort. It then drives payments through PaymentService and waits on a
 * RecordingDelegate. The tests check how payment types map to request types: SALE to CARD_PAYMENT,
 * REFUND to PAYMENT_REFUND and VOID to PAYMENT_REVERSAL. They also check abort over a new
 * connection, that cloud-accessed terminals work beside a busy local payment, and that an
 * unsupported type still frees the service. holdMillis makes StandInTerminal delay its answer, so
 * a second call can be made while the first payment is still open.
 */
package eu.elnerex.mapi.opi.ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import eu.elnerex.mapi.api.PaymentService;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.opi.nl.RecordingDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import standin.terminal.StandInTerminal;

/**
 * The OPI-CH payment jobs of OpiChFlowHandler, through the facade as it calls it, against the stand-in
 * terminal on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class OpiChFlowsTest {

    private StandInTerminal standIn;
    private ExternalTerminal terminal;
    /**
     * JUnit makes a new test instance for each test, so each test has its own delegate and no
     * outcomes carry over.
     */
    private final RecordingDelegate delegate = new RecordingDelegate();

    @Before
    public void startStandIn() throws Exception {
        standIn = StandInTerminal.start(0, 0);
        terminal = ExternalTerminal.builder()
                .ipAddress("127.0.0.1")
                .port(standIn.nlPort())
                .terminalType(ExternalTerminal.TerminalType.OPI_CH)
                .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET)
                .workstationId("POS1")
                .build();
    }

    @After
    public void stopStandIn() throws Exception {
        Thread.sleep(200); // the flow gives the service's busy flag back right after its result
        standIn.close();
    }

    /**
     * This helper blocks until the delegate reports an outcome. It casts that outcome to
     * PaymentResult, so an Error outcome fails here with a ClassCastException.
     */
    private PaymentResult pay(Payment payment) throws InterruptedException {
        new PaymentService().payment(terminal, payment, delegate);
        return (PaymentResult) delegate.awaitOutcome();
    }

    /**
     * It returns the builder, not a Payment, so tests can add posTimestamp,
     * originalTransactionRequestType or requestId before build().
     */
    private static Payment.PaymentBuilder payment(Payment.Type type, String amount) {
        return Payment.builder().type(type).amount(Money.EUR(new BigDecimal(amount)));
    }

    @Test
    public void payment() throws Exception {
        PaymentResult result = pay(payment(Payment.Type.SALE, "12.50").build());

        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(RequestType.CARD_PAYMENT, result.requestType());
        assertEquals(Money.EUR(new BigDecimal("12.50")), result.amount());
        // The receipt lines must contain the amount as EUR 12.50.
        assertTrue(delegate.receiptLines.contains("EUR 12.50"));
    }

    @Test
    public void refund() throws Exception {
        PaymentResult result = pay(payment(Payment.Type.REFUND, "3.00").posTimestamp("2024-01-01T12:00:00.000+01:00").build());

        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(RequestType.PAYMENT_REFUND, result.requestType());
    }

    @Test
    public void voidIsSentAsPaymentReversal() throws Exception {
        // A VOID names the request type of the payment it reverses and also carries a
        // posTimestamp.
        PaymentResult result = pay(payment(Payment.Type.VOID, "12.50")
                .originalTransactionRequestType(RequestType.CARD_PAYMENT).posTimestamp("2024-01-01T12:00:00.000+01:00").build());

        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(RequestType.PAYMENT_REVERSAL, result.requestType());
    }

    @Test
    public void abortOnNewConnectionStopsThePayment() throws Exception {
        // A five-second hold keeps the payment open. awaitDisplay waits for its first display
        // message, so the abort is sent only after the payment is running.
        standIn.holdMillis(5000);
        new PaymentService().payment(terminal, payment(Payment.Type.SALE, "20.00").build(), delegate);
        delegate.awaitDisplay();

        RecordingDelegate abort = new RecordingDelegate();
        // The abort has its own delegate, which gets an ABORT_REQUEST administration result.
        // Meanwhile the original payment's delegate ends with ABORTED.
        new PaymentService().abortOnNewConnection(terminal, abort);

        PaymentAdministrationResult abortResult = (PaymentAdministrationResult) abort.awaitOutcome();
        assertEquals(ResultState.SUCCESS, abortResult.state());
        assertEquals(RequestType.ABORT_REQUEST, abortResult.requestType());
        assertEquals(ResultState.ABORTED, delegate.awaitResult().state());
    }

    @Test
    public void cloudPaymentsLeaveTheRunningLocalPaymentBusy() throws Exception {
        standIn.holdMillis(3000);
        new PaymentService().payment(terminal, payment(Payment.Type.SALE, "20.00").build(), delegate);
        delegate.awaitDisplay();

        // A second StandInTerminal serves a terminal marked TerminalAccessedBy.CLOUD. It has no
        // socket mode or workstation id set.
        try (StandInTerminal cloudStandIn = StandInTerminal.start(0, 0)) {
            ExternalTerminal cloud = ExternalTerminal.builder().ipAddress("127.0.0.1").port(cloudStandIn.nlPort())
                    .terminalType(ExternalTerminal.TerminalType.OPI_CH).terminalAccessedBy(TerminalAccessedBy.CLOUD).build();
            // The four cloud payments are a refund, a void of that refund, a zero-amount sale and
            // a sale with requestId 12a. Each only has to report some outcome, result or error,
            // before the next starts.
            for (Payment cloudPayment : List.of(
                    payment(Payment.Type.REFUND, "3.00").posTimestamp("2024-01-01T12:00:00.000+01:00").build(),
                    payment(Payment.Type.VOID, "3.00").originalTransactionRequestType(RequestType.PAYMENT_REFUND)
                            .posTimestamp("2024-01-01T12:00:00.000+01:00").build(),
                    payment(Payment.Type.SALE, "0").build(),
                    payment(Payment.Type.SALE, "1.00").requestId("12a").build())) {
                RecordingDelegate cloudDelegate = new RecordingDelegate();
                new PaymentService().payment(cloud, cloudPayment, cloudDelegate);
                assertNotNull(cloudDelegate.awaitOutcome());
            }
        }
        RecordingDelegate local = new RecordingDelegate();
        new PaymentService().payment(terminal, payment(Payment.Type.SALE, "1.00").build(), local);
        // The local payment is still held, so a new local payment is refused with
        // FLOW_ALREADY_HAPPENING. The cloud calls did not clear the busy state, and the held
        // payment still ends in SUCCESS.
        assertEquals(MAPIError.FLOW_ALREADY_HAPPENING, ((Error) local.awaitOutcome()).mapiError());
        assertEquals(ResultState.SUCCESS, delegate.awaitResult().state());
    }

    @Test
    public void unsupportedPaymentTypeIsReportedAndFreesTheService() throws Exception {
        new PaymentService().payment(terminal, payment(Payment.Type.GIFT_CARD_BALANCE, "1.00").build(), delegate);
        // On OPI-CH a GIFT_CARD_BALANCE request ends in FUNCTION_NOT_SUPPORTED. The next SALE then
        // succeeds, so the service was released after that error.
        assertEquals(MAPIError.FUNCTION_NOT_SUPPORTED, ((Error) delegate.awaitOutcome()).mapiError());

        RecordingDelegate next = new RecordingDelegate();
        new PaymentService().payment(terminal, payment(Payment.Type.SALE, "1.00").build(), next);
        assertEquals(ResultState.SUCCESS, next.awaitResult().state());
    }
}
