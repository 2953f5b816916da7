/*
 * Runs OPI-NL payment flows (sale, refund, void, reservation, flexo, the one-flow-at-a-time guard,
 * cashier input and abort) through a single PaymentService against a per-test StandInTerminal on
 * loopback, and through CloudChannel terminals with scripted answers. A running flow holds a
 * payment flag; a second payment or reservation is refused while it is held, so tests starting a
 * follow-up flow first pause 200 ms after a result for the flag to be given back. The shared
 * delegate records the first flow; later flows in a test get new RecordingDelegates.
 */
package eu.elnerex.mapi.opi.nl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.elnerex.mapi.api.PaymentService;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.Result;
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
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import standin.terminal.StandInTerminal;

/**
 * The OPI-NL flows through the app's facade against the stand-in terminal on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class OpiNlPaymentServiceTest {

    private StandInTerminal standIn;
    private ExternalTerminal terminal;
    private final PaymentService service = new PaymentService();
    private final RecordingDelegate delegate = new RecordingDelegate();

    @Before
    public void startStandIn() throws Exception {
        standIn = StandInTerminal.start(0, 0);
        terminal = ExternalTerminal.builder()
                .ipAddress("127.0.0.1")
                .port(standIn.nlPort())
                .terminalType(ExternalTerminal.TerminalType.OPI_NL)
                .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET)
                .workstationId("POS1")
                .build();
    }

    @After
    public void stopStandIn() throws Exception {
        standIn.close();
    }

    /**
     * Returns the builder unbuilt so tests can add an approval code, token or original request
     * type first.
     */
    private static Payment.PaymentBuilder payment(Payment.Type type, String amount) {
        return Payment.builder().type(type).amount(Money.EUR(new BigDecimal(amount)));
    }

    /**
     * The flag picks reservation over payment; the cast throws ClassCastException if the flow ends
     * with an Error.
     */
    private PaymentResult pay(Payment payment, boolean reservation) throws InterruptedException {
        if (reservation) {
            service.reservation(terminal, payment, delegate);
        } else {
            service.payment(terminal, payment, delegate);
        }
        return (PaymentResult) delegate.awaitOutcome();
    }

    @Test
    public void paymentReportsAmountResultAndReceipt() throws Exception {
        PaymentResult result = pay(payment(Payment.Type.SALE, "12.50").build(), false);

        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(Money.EUR(new BigDecimal("12.50")), result.amount());
        assertEquals(RequestType.CARD_PAYMENT, result.requestType());
        // The receipt must contain the formatted amount as its own text line.
        assertTrue(delegate.receiptLines.contains("EUR 12.50"));
    }

    @Test
    public void refundIsSentAsPaymentRefund() throws Exception {
        PaymentResult result = pay(payment(Payment.Type.REFUND, "3.00").build(), false);

        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(RequestType.PAYMENT_REFUND, result.requestType());
        assertTrue(delegate.receiptLines.contains("PaymentRefund"));
    }

    @Test
    public void voidIsSentAsPaymentReversal() throws Exception {
        // The void names the original payment by an approval code holding a timestamp, the
        // original request type and a card token, and reports the amount given here.
        PaymentResult result = pay(payment(Payment.Type.VOID, "12.50").approvalCode("2024-01-01T12:00:00.000")
                .originalTransactionRequestType(RequestType.CARD_PAYMENT).token("A0000000041010").build(), false);

        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(RequestType.PAYMENT_REVERSAL, result.requestType());
        assertEquals(Money.EUR(new BigDecimal("12.50")), result.amount());
    }

    @Test
    public void cardReservationThenPayment() throws Exception {
        // A reservation is reported as CARD_RESERVATION with the reserved amount; a payment of the
        // same amount must then succeed on a new delegate.
        PaymentResult result = pay(payment(Payment.Type.SALE, "50.00").build(), true);

        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(RequestType.CARD_RESERVATION, result.requestType());
        assertEquals(Money.EUR(new BigDecimal("50.00")), result.amount());

        Thread.sleep(200); // the reservation gives the payment flag back right after its result
        RecordingDelegate payment = new RecordingDelegate();
        service.payment(terminal, payment(Payment.Type.SALE, "50.00").build(), payment);
        assertEquals(ResultState.SUCCESS, payment.awaitResult().state());
    }

    @Test
    public void saleAfterReservationNamesTheReservation() throws Exception {
        // A sale carrying an approval code and token gets that approval code back in its result.
        PaymentResult result = pay(payment(Payment.Type.SALE, "42.00").approvalCode("123456").token("TOKEN1").build(), false);

        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(RequestType.CARD_PAYMENT, result.requestType());
        assertEquals("123456", result.approvalCode());
    }

    @Test
    public void flexoReportsTheCardUid() throws Exception {
        service.flexo(terminal, delegate);

        PaymentAdministrationResult result = (PaymentAdministrationResult) delegate.awaitOutcome();
        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(1, delegate.cardUIDs.size());
        assertTrue(delegate.cardUIDs.get(0).startsWith("04A1B2"));
        // The UID reported through cardUID equals the value of the first Flexo parameter in the
        // result.
        assertEquals(delegate.cardUIDs.get(0), result.flexoParameters().get(0).value());
    }

    @Test
    public void secondPaymentOrReservationWhileOneRunsIsRefusedAndALaterOneAccepted() throws Exception {
        // Holding the answer 3 s keeps the first payment running while the other calls below are
        // made.
        standIn.holdMillis(3000);
        service.payment(terminal, payment(Payment.Type.SALE, "5.00").build(), delegate);
        RecordingDelegate second = new RecordingDelegate();
        service.payment(terminal, payment(Payment.Type.SALE, "6.00").build(), second);

        assertEquals(MAPIError.FLOW_ALREADY_HAPPENING, ((Error) second.awaitOutcome()).mapiError());
        // cloud payments, refused or done, leave the running payment its flag, so a reservation is refused
        RecordingDelegate refused = new RecordingDelegate();
        // A cloud terminal with no scripted answers; a zero amount is refused with
        // AMOUNT_REQUIRED.
        service.payment(CloudChannel.terminal(ExternalTerminal.TerminalType.OPI_NL), payment(Payment.Type.SALE, "0.00").build(), refused);
        assertEquals(MAPIError.AMOUNT_REQUIRED, ((Error) refused.awaitOutcome()).mapiError());
        RecordingDelegate refund = new RecordingDelegate();
        // This cloud refund succeeds while the loopback payment is still held.
        service.payment(CloudChannel.terminal(ExternalTerminal.TerminalType.OPI_NL, "<CardServiceResponse @NS RequestID=\"@ID\""
                + " RequestType=\"PaymentRefund\" WorkstationID=\"POS1\" OverallResult=\"Success\"><Terminal TerminalID=\"T1\"/>"
                + "<Tender><TotalAmount Currency=\"EUR\">3.00</TotalAmount></Tender></CardServiceResponse>"),
                payment(Payment.Type.REFUND, "3.00").build(), refund);
        assertEquals(ResultState.SUCCESS, refund.awaitResult().state());
        Thread.sleep(200); // the refund stops right after its result
        RecordingDelegate reservation = new RecordingDelegate();
        // Still refused, because the held loopback payment keeps its flag.
        service.reservation(terminal, payment(Payment.Type.SALE, "8.00").build(), reservation);
        assertEquals(MAPIError.FLOW_ALREADY_HAPPENING, ((Error) reservation.awaitOutcome()).mapiError());
        // The held payment finally ends successfully, within the wait of awaitResult.
        assertEquals(ResultState.SUCCESS, delegate.awaitResult().state());

        Thread.sleep(200); // the flow gives its flag back right after handing over the result
        RecordingDelegate later = new RecordingDelegate();
        service.payment(terminal, payment(Payment.Type.SALE, "7.00").build(), later);
        Result result = later.awaitResult();
        assertEquals(ResultState.SUCCESS, result.state());
    }

    @Test
    public void inputRequestWithoutTextIsAskedAndAnswered() throws Exception {
        // Two scripted answers: the payment request gets a DeviceRequest asking the cashier
        // keyboard for a GetConfirmation with no text, and the reply to it gets the final
        // CardServiceResponse.
        ExternalTerminal cloud = CloudChannel.terminal(ExternalTerminal.TerminalType.OPI_NL,
                "<DeviceRequest @NS RequestID=\"@ID\" RequestType=\"Input\" WorkstationID=\"POS1\"><Output OutDeviceTarget=\"CashierDisplay\"/>"
                        + "<Input InDeviceTarget=\"CashierKeyboard\"><Command>GetConfirmation</Command></Input></DeviceRequest>",
                "<CardServiceResponse @NS RequestID=\"@ID\" RequestType=\"CardPayment\" WorkstationID=\"POS1\" OverallResult=\"Success\">"
                        + "<Terminal TerminalID=\"T1\"/><Tender><TotalAmount Currency=\"EUR\">5.00</TotalAmount></Tender></CardServiceResponse>");
        service.payment(cloud, payment(Payment.Type.SALE, "5.00").build(), delegate);

        assertEquals(ResultState.SUCCESS, delegate.awaitResult().state());
        assertEquals(1, delegate.cashierInputs.size());
        // The flow passes the request on even without a text, and the delegate's confirmation lets
        // the payment finish.
        assertNull(delegate.cashierInputs.get(0).text());
    }

    @Test
    public void abortWithoutARunningFlowIsRefusedEachTime() throws Exception {
        // No answers are scripted, so nothing is sent back.
        ExternalTerminal cloud = CloudChannel.terminal(ExternalTerminal.TerminalType.OPI_NL);
        service.abort(cloud, delegate);
        RecordingDelegate again = new RecordingDelegate();
        service.abort(cloud, again);

        assertEquals(MAPIError.NOT_A_FLOW_HAPPENING, ((Error) delegate.awaitOutcome()).mapiError());
        // The second abort gets the same refusal, so a refused abort does not change what the next
        // one sees.
        assertEquals(MAPIError.NOT_A_FLOW_HAPPENING, ((Error) again.awaitOutcome()).mapiError());
    }
}
