/*
 * Drives the OPI-DE payment jobs (sale, refund, void, gift card balance and activation, account
 * verification, abort, timeout and connection failure) through PaymentService against a
 * StandInTerminal started fresh for each test. Each test starts a flow with the shared
 * RecordingDelegate and blocks in awaitOutcome, which returns the first outcome once the flow's
 * thread has ended. A delegate's latch opens only once and awaitOutcome always returns the first
 * outcome, so a test that needs a second flow hands it a new RecordingDelegate.
 */
package eu.elnerex.mapi.opi.de;

import static org.junit.Assert.assertEquals;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.net.ServerSocket;

import standin.terminal.StandInTerminal;

/**
 * The OPI-DE payment jobs through the app's facade, as OpiDeFlowHandler calls them, against the
 * stand-in terminal on loopback.
 */
public class OpiDePaymentTest {

    private StandInTerminal standIn;
    private ExternalTerminal terminal;
    private final RecordingDelegate delegate = new RecordingDelegate();

    @Before
    public void startStandIn() throws Exception {
        // The terminal is built only after start, because the port it connects to is read back
        // from the started StandInTerminal.
        standIn = StandInTerminal.start(0, 0);
        terminal = OpiDeCardReadTest.terminal(standIn.dePort());
    }

    @After
    public void stopStandIn() throws Exception {
        standIn.close();
    }

    /**
     * The type parameter lets each caller take the outcome as a PaymentResult or an Error; the
     * cast is unchecked, so an outcome of the other kind throws ClassCastException at the caller's
     * assignment. Every call reports to the shared delegate, so a second call in one test would
     * return the first outcome again.
     */
    private <T> T pay(Payment.Type type, Money amount) throws InterruptedException {
        new PaymentService().payment(terminal, Payment.builder().type(type).amount(amount)
                .posTimestamp("2024-04-01T12:00:00.000+02:00").build(), delegate);
        return delegate.awaitOutcome();
    }

    @Test
    public void paymentReportsTheAuthorisationAndPrintsBothReceipts() throws Exception {
        PaymentResult result = pay(Payment.Type.SALE, Money.EUR(new BigDecimal("12.50")));

        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(RequestType.CARD_PAYMENT, result.requestType());
        assertEquals(Money.EUR(new BigDecimal("12.50")), result.amount());
        assertEquals("POS1", result.workstationId());
        assertEquals(1, delegate.customerReceipts.size());
        assertEquals(1, delegate.merchantReceipts.size());
    }

    @Test
    public void refundIsSentAsAPaymentRefund() throws Exception {
        PaymentResult result = pay(Payment.Type.REFUND, Money.EUR(5));

        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(RequestType.PAYMENT_REFUND, result.requestType());
    }

    @Test
    public void amountIsRequiredExceptForAVoidOfTheOriginalTransaction() throws Exception {
        // A refund of zero is refused with AMOUNT_REQUIRED, while the void below carries no amount
        // at all and still succeeds, because it names the original payment by transaction id and
        // request type.
        Error refused = pay(Payment.Type.REFUND, Money.EUR(0));
        assertEquals(MAPIError.AMOUNT_REQUIRED, refused.mapiError());

        // A new delegate, since the shared one already holds the refusal as its first outcome.
        RecordingDelegate voided = new RecordingDelegate();
        new PaymentService().payment(terminal, Payment.builder()
                .type(Payment.Type.VOID)
                .transactionId("2024-04-01T12:00:00.000+02:00")
                .originalTransactionRequestType(RequestType.CARD_PAYMENT)
                .build(), voided);
        PaymentResult result = voided.awaitOutcome();
        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(RequestType.PAYMENT_REVERSAL, result.requestType());
    }

    @Test
    public void giftCardBalanceAndActivation() throws Exception {
        // The balance query is sent with a null amount, and the reported amount of EUR 50 comes
        // from the terminal's answer.
        PaymentResult balance = pay(Payment.Type.GIFT_CARD_BALANCE, null);
        assertEquals(ResultState.SUCCESS, balance.state());
        assertEquals(RequestType.GIFT_CARD_BALANCE, balance.requestType());
        assertEquals(Money.EUR(50), balance.amount());

        RecordingDelegate activation = new RecordingDelegate();
        new PaymentService().payment(terminal, Payment.builder()
                .type(Payment.Type.ACTIVATE_RECHARGE_GIFT_CARD).amount(Money.EUR(20)).build(), activation);
        PaymentResult activated = activation.awaitOutcome();
        assertEquals(ResultState.SUCCESS, activated.state());
        assertEquals(RequestType.ACTIVATE_RECHARGE_GIFT_CARD, activated.requestType());
        assertEquals(Money.EUR(20), activated.amount());
    }

    @Test
    public void accountVerificationChecksTheCard() throws Exception {
        // Verification is started with a SALE payment that has no amount.
        new PaymentService().accountVerification(terminal, Payment.builder().type(Payment.Type.SALE).build(), delegate);
        PaymentResult result = delegate.awaitOutcome();

        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(RequestType.ACCOUNT_VERIFICATION, result.requestType());
    }

    @Test
    public void abortEndsTheRunningPaymentAsAborted() throws Exception {
        // Holding the terminal's answer for 10 s keeps the payment running, and awaitDisplay makes
        // sure it has reached the terminal before the abort is sent.
        standIn.holdMillis(10_000);
        new PaymentService().payment(terminal, Payment.builder().type(Payment.Type.SALE).amount(Money.EUR(9)).build(), delegate);
        delegate.awaitDisplay();

        RecordingDelegate abort = new RecordingDelegate();
        new PaymentService().abort(terminal, abort);

        // The abort itself ends as a successful administration result, while the payment it cut
        // off ends as an Error whose result state is ABORTED.
        assertEquals(ResultState.SUCCESS, abort.<PaymentAdministrationResult>awaitOutcome().state());
        Error aborted = delegate.awaitOutcome();
        assertEquals(ResultState.ABORTED, aborted.result().state());
    }

    @Test
    public void noAnswerWithinT2IsReportedOnce() throws Exception {
        // The held answer (10 s) outlasts the one-second T2 timeout set below, so the timeout
        // fires first.
        standIn.holdMillis(10_000);
        System.setProperty("testT2TimeoutInSeconds", "1");
        try {
            Error error = pay(Payment.Type.SALE, Money.EUR(1));

            assertEquals(MAPIError.RESPONSE_TIMEOUT, error.mapiError());
            // Exactly one outcome shows the timeout is reported once, not again when the flow
            // later stops.
            assertEquals(1, delegate.outcomes.size());
        } finally {
            // Cleared in finally so later tests run with the default T2 timeout even if an
            // assertion fails.
            System.clearProperty("testT2TimeoutInSeconds");
        }
    }

    @Test
    public void unreachableTerminalIsReportedOnce() throws Exception {
        // The socket takes a free port and is closed at the end of the try block, so the terminal
        // points at a port nothing listens on and connecting fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            terminal = OpiDeCardReadTest.terminal(closed.getLocalPort());
        }
        Error error = pay(Payment.Type.SALE, Money.EUR(1));

        assertEquals(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL, error.mapiError());
        assertEquals(1, delegate.outcomes.size());
    }
}
