/*
 * Exercises the OPI-NL administration calls (period closing, transaction overview, repeat last
 * message, payment recovery, Mifare UID reads, card detection, startup, activation and start menu)
 * through TerminalService, OpiNLService and PaymentAdministrationService. Most tests talk to a
 * StandInTerminal started per test on loopback; others use CloudChannel terminals whose scripted
 * reply is returned as the terminal's answer. Robolectric is needed because RecordingDelegate
 * idles the main looper while waiting. Tests that need earlier payments make them through pay,
 * whose own delegate and pause leave the shared delegate and the payment flag free for the
 * administration call that follows.
 */
package eu.elnerex.mapi.opi.nl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.elnerex.mapi.api.OpiNLService;
import eu.elnerex.mapi.api.PaymentService;
import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.response.TerminalTransactions;
import eu.elnerex.mapi.core.api.response.TransactionOverviewStatus;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalDisplayTextWindow;
import eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import standin.terminal.StandInTerminal;

/**
 * The OPI-NL administration calls through the app's facades against the stand-in terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class OpiNlAdministrationTest {

    private StandInTerminal standIn;
    private ExternalTerminal terminal;
    private final TerminalService terminalService = new TerminalService();
    private final RecordingDelegate delegate = new RecordingDelegate();

    @Before
    public void startStandIn() throws Exception {
        standIn = StandInTerminal.start(0, 0);
        // One socket, workstation POS1; tests that build their own terminal repeat the address,
        // port and workstation.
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
     * Uses its own delegate so the shared one stays free to record the administration outcome; the
     * cast throws ClassCastException if the payment ends with an Error.
     */
    private PaymentResult pay(String amount) throws InterruptedException {
        RecordingDelegate payment = new RecordingDelegate();
        new PaymentService().payment(terminal,
                Payment.builder().type(Payment.Type.SALE).amount(Money.EUR(new BigDecimal(amount))).build(), payment);
        PaymentResult result = (PaymentResult) payment.awaitOutcome();
        Thread.sleep(200); // the flow gives the payment flag back right after the result
        return result;
    }

    /**
     * awaitResult also unwraps the result inside an Error, so this cast only succeeds when that
     * result is a PaymentAdministrationResult.
     */
    private PaymentAdministrationResult administrationResult() throws InterruptedException {
        return (PaymentAdministrationResult) delegate.awaitResult();
    }

    @Test
    public void periodClosingTotalsThePaymentsAndClosesThePeriod() throws Exception {
        pay("12.50");
        pay("7.50");
        // The two payments total 12.50 + 7.50 = 20.00 over 2 payments, which the closing must
        // report.
        terminalService.periodClosing(terminal, delegate);

        PaymentAdministrationResult closing = administrationResult();
        assertEquals(TransactionOverviewStatus.CLOSED, closing.transactionOverview().getStatus());
        TerminalTransactions totals = closing.transactionOverview().getTerminalTransactions().get(0);
        assertEquals(2, totals.getNumberOfPayments());
        assertEquals(Money.EUR(new BigDecimal("20.00")), totals.getAmount());

        // A transaction overview after the closing shows an OPEN period with no transactions, so
        // the closing started a new period.
        RecordingDelegate overview = new RecordingDelegate();
        terminalService.transactionOverview(terminal, overview);
        PaymentAdministrationResult open = (PaymentAdministrationResult) overview.awaitResult();
        assertEquals(TransactionOverviewStatus.OPEN, open.transactionOverview().getStatus());
        assertTrue(open.transactionOverview().getTerminalTransactions().isEmpty());
    }

    @Test
    public void repeatLastMessageReturnsTheLastPayment() throws Exception {
        PaymentResult payment = pay("9.99");
        // The repeated message carries the last payment, matched by its request id and amount.
        terminalService.repeatLastMessage(terminal, delegate);

        PaymentAdministrationResult result = administrationResult();
        assertEquals(RequestType.REPEAT_LAST_MESSAGE, result.requestType());
        PaymentResult repeated = (PaymentResult) result.result();
        assertEquals(payment.requestId(), repeated.requestId());
        assertEquals(Money.EUR(new BigDecimal("9.99")), repeated.amount());
    }

    @Test
    public void recoverPaymentAcceptsOnlyThePaymentItNames() throws Exception {
        PaymentResult payment = pay("5.55");
        // "123" is not the last payment's request id, so recovery is refused with
        // REQUEST_ID_NOT_EQUAL; the retry below, with a new delegate and the real id, returns that
        // payment.
        terminalService.recoverPayment(terminal, "123", delegate);
        assertEquals(MAPIError.REQUEST_ID_NOT_EQUAL, ((Error) delegate.awaitOutcome()).mapiError());

        RecordingDelegate recovery = new RecordingDelegate();
        terminalService.recoverPayment(terminal, payment.requestId(), recovery);
        PaymentAdministrationResult result = (PaymentAdministrationResult) recovery.awaitResult();
        assertEquals(payment.requestId(), result.result().requestId());
    }

    @Test
    public void readMifareUIDReportsTheCardsUid() throws Exception {
        terminalService.readMifareUID(terminal, delegate);

        assertEquals(ResultState.SUCCESS, ((TokenResult) delegate.awaitOutcome()).state());
        assertEquals(1, delegate.cardUIDs.size());
        // Only the prefix of the UID is checked.
        assertTrue(delegate.cardUIDs.get(0).startsWith("04A1B2"));
    }

    @Test
    public void readMifareUIDOfAnOpiChTerminalReportsTheUidOfAFailedPaymentWithoutTender() throws Exception {
        // An OPI_CH cloud terminal whose scripted answer is a failed CardPayment with no Tender;
        // the UID sits in the RSVUID Flexo parameter and is still reported, with the token read
        // counting as a success.
        terminalService.readMifareUID(CloudChannel.terminal(ExternalTerminal.TerminalType.OPI_CH,
                "<CardServiceResponse @NS RequestID=\"@ID\" RequestType=\"CardPayment\" WorkstationID=\"POS1\""
                        + " OverallResult=\"Failure\"><Flexo><Param Name=\"RSVUID\">04A1B2FF</Param></Flexo></CardServiceResponse>"),
                delegate);

        assertEquals(ResultState.SUCCESS, ((TokenResult) delegate.awaitOutcome()).state());
        assertEquals(List.of("04A1B2FF"), delegate.cardUIDs);
    }

    @Test
    public void cardValidationWhosePrivateDataHoldsNoTokenItemSucceeds() throws Exception {
        // Called on PaymentAdministrationService directly with the delegate typed as
        // TokenDelegate; the answer's PrivateData is empty, so the token result succeeds with a
        // null tracking token.
        PaymentAdministrationService.instance().cardDetection(CloudChannel.terminal(ExternalTerminal.TerminalType.OPI_NL,
                "<CardServiceResponse @NS RequestID=\"@ID\" RequestType=\"CardDetection\" WorkstationID=\"POS1\""
                        + " OverallResult=\"Success\"><Tender><Authorisation CardCircuit=\"MAESTRO\"/></Tender><PrivateData/>"
                        + "</CardServiceResponse>"),
                CardDetectionRequest.builder().build(), (TokenDelegate) delegate);

        TokenResult result = (TokenResult) delegate.awaitOutcome();
        assertEquals(ResultState.SUCCESS, result.state());
        assertNull(result.trackingToken());
    }

    @Test
    public void cardDetectionShowsTheWaitForCardTextAndAsksForTheSignatureTheCardWants() throws Exception {
        // Carries its own text for the wait-for-card screen, which must show up among the
        // displayed texts.
        ExternalTerminal withTexts = ExternalTerminal.builder().ipAddress("127.0.0.1").port(standIn.nlPort())
                .terminalType(ExternalTerminal.TerminalType.OPI_NL).workstationId("POS1")
                .terminalDisplayText(Map.of(TerminalDisplayTextWindow.SCREEN_WAIT_FOR_CARD, "HOLD CARD NEAR READER")).build();
        terminalService.cardDetection(withTexts, CardDetectionRequest.builder()
                .amount(Money.EUR(new BigDecimal("60.00"))).build(), delegate); // above the card's signature limit

        assertEquals(RequestType.CARD_DETECTION, administrationResult().requestType());
        // displayed is a list of strings, so toString joins them for a substring check.
        assertTrue(delegate.displayed.toString().contains("HOLD CARD NEAR READER"));
        assertTrue(delegate.signatureAsked);
    }

    @Test
    public void startupActivationAndStartMenu() throws Exception {
        terminalService.startup(terminal, delegate);
        assertEquals(RequestType.STARTUP, administrationResult().requestType());

        RecordingDelegate activation = new RecordingDelegate();
        terminalService.activateTerminal(terminal, activation);
        // awaitResult is used because the outcome may arrive as an Error carrying its result
        // state.
        assertEquals(ResultState.SUCCESS, activation.awaitResult().state());
        RecordingDelegate again = new RecordingDelegate();
        terminalService.activateTerminal(terminal, again);
        // Activating a second time reports TERMINAL_ALREADY_ACTIVATED instead of SUCCESS.
        assertEquals(ResultState.TERMINAL_ALREADY_ACTIVATED, again.awaitResult().state());

        RecordingDelegate menu = new RecordingDelegate();
        new OpiNLService().displayStartMenu(terminal, menu);
        assertEquals(RequestType.MENU, menu.awaitResult().requestType());
    }
}
