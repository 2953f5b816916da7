/*
 * Each test starts a new StandInTerminal and uses terminal(int) to build an OPI_DE single-socket
 * terminal, workstation POS1, on its dePort. The first test runs a card read with age verification
 * and hashing, then a paymentAfterCardRead on the same terminal. The second checks that a card
 * read is refused while a held payment is open. The third checks the card reader status.
 */
package eu.elnerex.mapi.opi.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import eu.elnerex.mapi.api.OpiDEService;
import eu.elnerex.mapi.api.PaymentService;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.AgeVerification;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.CardReadResult;
import eu.elnerex.mapi.core.payment.CardReaderResult;
import eu.elnerex.mapi.core.payment.CardReadingState;
import eu.elnerex.mapi.core.payment.HashAlgorithm;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.terminal.StandInTerminal;

/**
 * The OPI-DE card jobs of OpiDEService, as OpiDeFlowHandler calls them, against the stand-in
 * terminal on loopback.
 */
public class OpiDeCardReadTest {

    private StandInTerminal standIn;
    private ExternalTerminal terminal;

    @Before
    public void startStandIn() throws Exception {
        standIn = StandInTerminal.start(0, 0);
        terminal = terminal(standIn.dePort());
    }

    /**
     * Unlike the administration tests, this terminal sets no password level.
     */
    static ExternalTerminal terminal(int port) {
        return ExternalTerminal.builder()
                .ipAddress("127.0.0.1")
                .port(port)
                .terminalType(ExternalTerminal.TerminalType.OPI_DE)
                .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET)
                .workstationId("POS1")
                .build();
    }

    @After
    public void stopStandIn() throws Exception {
        standIn.close();
    }

    @Test
    public void cardReadGivesTheCardThenPaymentUsesIt() throws Exception {
        RecordingDelegate read = new RecordingDelegate();
        // The request asks for age verification 16/18 with extended verification and the default
        // hash. The result has one card UID, non-empty hash data and age level 18.
        new OpiDEService().cardRead(terminal, read, CardReadRequest.builder()
                .ageVerification(AgeVerification.builder().value("16/18").extendedVerification(true).build())
                .hashAlgorithm(HashAlgorithm.DEFAULT)
                .build());
        // awaitOutcome takes its type from the variable, so an Error outcome fails on the cast
        // here.
        CardReadResult card = read.awaitOutcome();
        assertEquals(ResultState.SUCCESS, card.state());
        assertEquals(RequestType.CARD_READ, card.requestType());
        assertEquals(1, read.cardUIDs.size());
        assertFalse(card.hashData().isEmpty());
        assertEquals(Integer.valueOf(18), card.ageVerification().ageLevel());

        RecordingDelegate paid = new RecordingDelegate();
        // The payment runs only after the card read has finished, and its 7 EUR comes back in the
        // result.
        new OpiDEService().paymentAfterCardRead(terminal,
                Payment.builder().type(Payment.Type.SALE).amount(Money.EUR(7)).build(), paid);
        PaymentResult result = paid.awaitOutcome();
        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(Money.EUR(7), result.amount());
    }

    @Test
    public void cardReadIsRefusedWhileAPaymentRuns() throws Exception {
        // A two-second hold keeps the payment open, and awaitDisplay waits until it is running
        // before the card read is tried.
        standIn.holdMillis(2000);
        RecordingDelegate paid = new RecordingDelegate();
        new PaymentService().payment(terminal, Payment.builder().type(Payment.Type.SALE).amount(Money.EUR(9)).build(), paid);
        paid.awaitDisplay();

        RecordingDelegate read = new RecordingDelegate();
        new OpiDEService().cardRead(terminal, read, CardReadRequest.builder().build());
        // The type witness Error is needed because nothing is assigned to infer it from. After the
        // refusal, the held payment still ends in SUCCESS.
        assertEquals(MAPIError.FLOW_ALREADY_HAPPENING, read.<Error>awaitOutcome().mapiError());
        assertEquals(ResultState.SUCCESS, paid.<PaymentResult>awaitOutcome().state());
    }

    @Test
    public void cardReaderStatusReportsTheReader() throws Exception {
        RecordingDelegate delegate = new RecordingDelegate();
        new OpiDEService().cardReaderStatus(terminal, delegate);
        CardReaderResult status = delegate.awaitOutcome();

        assertEquals(ResultState.SUCCESS, status.state());
        // The reader status answers SUCCESS with CardReadingState NO_CARD.
        assertEquals(CardReadingState.NO_CARD, status.cardReadingState());
    }
}
