package eu.elnerex.mapi.opi.nl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.elnerex.mapi.api.OpiNLService;
import eu.elnerex.mapi.api.PaymentService;
import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.DisplayRequest;
import eu.elnerex.mapi.core.api.request.Flexo;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.request.TunnelRequest;
import eu.elnerex.mapi.core.api.request.type.Button;
import eu.elnerex.mapi.core.api.response.CardSlotNo;
import eu.elnerex.mapi.core.api.response.CardStatus;
import eu.elnerex.mapi.core.api.response.TerminalTransactions;
import eu.elnerex.mapi.core.api.response.TransactionOverviewStatus;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.ReaderStatus;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TerminalState;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.CardCircuits;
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
import java.util.List;
import java.util.stream.Collectors;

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

    private PaymentResult pay(String amount) throws InterruptedException {
        RecordingDelegate payment = new RecordingDelegate();
        new PaymentService().payment(terminal,
                Payment.builder().type(Payment.Type.SALE).amount(Money.EUR(new BigDecimal(amount))).build(), payment);
        PaymentResult result = (PaymentResult) payment.awaitOutcome();
        Thread.sleep(200); // the flow gives the payment flag back right after the result
        return result;
    }

    private PaymentAdministrationResult administrationResult() throws InterruptedException {
        return (PaymentAdministrationResult) delegate.awaitResult();
    }

    @Test
    public void statusReportsTheTerminal() throws Exception {
        terminalService.status(terminal, delegate);

        TerminalConfiguration configuration = administrationResult().terminalConfiguration();
        assertEquals("SN-STANDIN1", configuration.serialNumber());
        assertEquals(TerminalState.IDLE, configuration.terminalState());
        assertEquals(ReaderStatus.AVAILABLE, configuration.ctlsReaderStatus());
    }

    @Test
    public void cardCircuitsListsTheTerminalsCircuits() throws Exception {
        terminalService.cardCircuits(terminal, delegate);

        List<CardCircuits> circuits = administrationResult().cardCircuits();
        assertEquals(List.of("MAESTRO", "VISA"), circuits.stream().map(CardCircuits::cardCircuit).collect(Collectors.toList()));
        assertEquals("Visa", circuits.get(1).displayName());
    }

    @Test
    public void retrieveLastTicketPrintsTheLastPaymentsTicket() throws Exception {
        pay("4.20");
        terminalService.retrieveLastTicket(terminal, delegate);

        assertEquals(ResultState.SUCCESS, administrationResult().state());
        assertTrue(delegate.receiptLines.contains("EUR 4.20"));
    }

    @Test
    public void periodClosingTotalsThePaymentsAndClosesThePeriod() throws Exception {
        pay("12.50");
        pay("7.50");
        terminalService.periodClosing(terminal, delegate);

        PaymentAdministrationResult closing = administrationResult();
        assertEquals(TransactionOverviewStatus.CLOSED, closing.transactionOverview().getStatus());
        TerminalTransactions totals = closing.transactionOverview().getTerminalTransactions().get(0);
        assertEquals(2, totals.getNumberOfPayments());
        assertEquals(Money.EUR(new BigDecimal("20.00")), totals.getAmount());

        RecordingDelegate overview = new RecordingDelegate();
        terminalService.transactionOverview(terminal, overview);
        PaymentAdministrationResult open = (PaymentAdministrationResult) overview.awaitResult();
        assertEquals(TransactionOverviewStatus.OPEN, open.transactionOverview().getStatus());
        assertTrue(open.transactionOverview().getTerminalTransactions().isEmpty());
    }

    @Test
    public void repeatLastMessageReturnsTheLastPayment() throws Exception {
        PaymentResult payment = pay("9.99");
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
        assertTrue(delegate.cardUIDs.get(0).startsWith("04A1B2"));
    }

    @Test
    public void cardDetectionSendsTheRequestAndReportsTheCard() throws Exception {
        terminalService.cardDetection(terminal, CardDetectionRequest.builder()
                .amount(Money.EUR(new BigDecimal("1.00"))).includeFlexo(true).build(), delegate);

        PaymentAdministrationResult result = administrationResult();
        assertEquals(RequestType.CARD_DETECTION, result.requestType());
        assertEquals(delegate.cardUIDs.get(0), result.flexoParameters().get(0).value());
    }

    @Test
    public void onlineAgentAnswersFlexoCardCommandAndScreen() throws Exception {
        terminalService.onlineAgent(terminal, OnlineAgentRequest.builder()
                .flexoRequest(Flexo.builder().serviceName("Mifare").build())
                .tunnelRequest(TunnelRequest.builder().cardSlotNo(CardSlotNo.ICC).command("00A40400").build())
                .displayRequest(DisplayRequest.builder().name("Confirm")
                        .buttons(List.of(Button.builder().name("OK").value("Ok").build())).build())
                .build(), delegate);

        PaymentAdministrationResult result = administrationResult();
        assertEquals("RSVUID", result.flexoParameters().get(0).name());
        assertEquals(CardSlotNo.ICC, result.tunnelResponse().cardSlotNo());
        assertEquals(CardStatus.PRESENT, result.tunnelResponse().cardStatus());
        assertEquals("OK", result.displayResponse().nameOfPressedButton());
    }

    @Test
    public void startupActivationAndStartMenu() throws Exception {
        terminalService.startup(terminal, delegate);
        assertEquals(RequestType.STARTUP, administrationResult().requestType());

        RecordingDelegate activation = new RecordingDelegate();
        terminalService.activateTerminal(terminal, activation);
        assertEquals(ResultState.SUCCESS, activation.awaitResult().state());
        RecordingDelegate again = new RecordingDelegate();
        terminalService.activateTerminal(terminal, again);
        assertEquals(ResultState.TERMINAL_ALREADY_ACTIVATED, again.awaitResult().state());

        RecordingDelegate menu = new RecordingDelegate();
        new OpiNLService().displayStartMenu(terminal, menu);
        assertEquals(RequestType.MENU, menu.awaitResult().requestType());
    }

    @Test
    public void silentAbortStopsTheRunningPayment() throws Exception {
        standIn.holdMillis(5000);
        RecordingDelegate payment = new RecordingDelegate();
        new PaymentService().payment(terminal,
                Payment.builder().type(Payment.Type.SALE).amount(Money.EUR(new BigDecimal("20.00"))).build(), payment);
        payment.awaitDisplay();

        terminalService.abortOnNewConnection(true, terminal, delegate);

        PaymentAdministrationResult abort = administrationResult();
        assertEquals(ResultState.SUCCESS, abort.state());
        assertEquals(RequestType.ABORT_REQUEST, abort.requestType());
        assertEquals(ResultState.ABORTED, payment.awaitResult().state());
        Thread.sleep(200);
    }
}
