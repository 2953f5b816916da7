/*
 * Each test starts a new StandInTerminal and builds an OPI_DE single-socket terminal on its
 * dePort, with workstation POS1 and MERCHANT password level. Each job takes the terminal and a
 * delegate. run hands a job both and blocks for the outcome. success also asserts that the outcome
 * is a PaymentAdministrationResult. job further checks SUCCESS, the expected request type and a
 * custom check. pay makes a SALE through the OPI-DE PaymentService, creating the payments that the
 * closing, ticket, repeat and recover tests then ask about. The order of calls within a test
 * matters because the terminal remembers earlier payments.
 */
package eu.elnerex.mapi.opi.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.elnerex.mapi.api.OpiDEService;
import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.ReconciliationCardCircuitTotal;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.PaymentService;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import standin.terminal.StandInTerminal;

/**
 * The OPI-DE administration jobs through the facades, as OpiDeFlowHandler calls them, against the
 * stand-in terminal on loopback.
 */
public class OpiDeAdministrationTest {

    private StandInTerminal standIn;
    private ExternalTerminal terminal;

    @Before
    public void startStandIn() throws Exception {
        standIn = StandInTerminal.start(0, 0);
        terminal = ExternalTerminal.builder()
                .ipAddress("127.0.0.1")
                .port(standIn.dePort())
                .terminalType(ExternalTerminal.TerminalType.OPI_DE)
                .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET)
                .workstationId("POS1")
                .passwordLevel(PasswordLevel.MERCHANT)
                .build();
    }

    @After
    public void stopStandIn() throws Exception {
        standIn.close();
    }

    /**
     * The return type T is inferred at the call site, so the unchecked result is cast there. A
     * wrong outcome type shows up as a ClassCastException in the caller.
     */
    private <T> T run(BiConsumer<ExternalTerminal, RecordingDelegate> job, RecordingDelegate delegate) throws InterruptedException {
        job.accept(terminal, delegate);
        return delegate.awaitOutcome();
    }

    /**
     * The instanceof assert puts the outcome in its message, so an Error shows its details instead
     * of failing on the cast.
     */
    private PaymentAdministrationResult success(BiConsumer<ExternalTerminal, RecordingDelegate> job) throws InterruptedException {
        Object outcome = run(job, new RecordingDelegate());
        assertTrue("not a success: " + outcome, outcome instanceof PaymentAdministrationResult);
        return (PaymentAdministrationResult) outcome;
    }

    private PaymentResult pay(String amount) throws InterruptedException {
        RecordingDelegate delegate = new RecordingDelegate();
        PaymentService.instance().payment(terminal,
                Payment.builder().type(Payment.Type.SALE).amount(Money.EUR(new BigDecimal(amount))).build(), delegate);
        // This returns the outcome as a PaymentResult through inference, with no check of its
        // state.
        return delegate.awaitOutcome();
    }

    private void job(RequestType type, BiConsumer<ExternalTerminal, RecordingDelegate> job,
                     Consumer<PaymentAdministrationResult> check) throws InterruptedException {
        PaymentAdministrationResult result = success(job);
        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(type, result.requestType());
        check.accept(result);
    }

    /**
     * The flows that are one ServiceRequest and its ServiceResponse: each request reaches the
     * terminal (which echoes its type) and its answer reaches the delegate.
     */
    @Test
    public void serviceRequestJobsEndInTheirSuccess() throws Exception {
        // none is for jobs where state and request type are all that is checked.
        Consumer<PaymentAdministrationResult> none = result -> { };
        // The jobs run one after another on the same terminal, and each waits for its outcome
        // before the next request is sent.
        job(RequestType.GET_STATUS, new TerminalService()::getStatus, none);
        job(RequestType.LOGIN, new TerminalService()::login,
                result -> assertEquals(PasswordLevel.MERCHANT, result.passwordLevel()));
        job(RequestType.CHECK_PASSWORD, new OpiDEService()::checkPassword,
                result -> assertEquals(PasswordCheck.VALID, result.passwordCheck()));
        job(RequestType.ELME_VERSION_INFO, new OpiDEService()::elmeVersionInfo,
                result -> assertEquals(List.of("ELME 1.0.0", "EMV kernel 1.0.0"), result.elmeVersionInfo().versions()));
        job(RequestType.ELME_EXECUTE_CRON_JOBS, new TerminalService()::elmeExecuteCronJobs, none);
        job(RequestType.INITIALISATION, new OpiDEService()::initialisation, none);
        // startup, factoryReset, oamServerApplications, callTMS and the CONFIG_DATA operation all
        // answer ADMINISTRATION, so only their custom checks tell them apart.
        job(RequestType.ADMINISTRATION, PaymentAdministrationService.instance()::startup, none);
        job(RequestType.ADMINISTRATION, new OpiDEService()::factoryReset, none);
        // resetToFactorySettings answers FACTORY_RESET, unlike factoryReset just above, which
        // answers ADMINISTRATION.
        job(RequestType.FACTORY_RESET, new OpiDEService()::resetToFactorySettings, none);
        job(RequestType.SERVICE_MENU, new OpiDEService()::startServiceMenu,
                result -> assertEquals("ServiceMenu", result.privateDataResponse().get(0).text()));
        job(RequestType.ADMINISTRATION, new OpiDEService()::oamServerApplications,
                result -> assertEquals(List.of("StandInOAM"), result.oamServerApplications()));
        // The argument TMS-7 given to callTMS comes back as the first private-data text.
        job(RequestType.ADMINISTRATION, (t, d) -> new OpiDEService().callTMS(t, d, "TMS-7"),
                result -> assertEquals("TMS-7", result.privateDataResponse().get(0).text()));
        job(RequestType.DIAGNOSIS, (t, d) -> new OpiDEService().terminalOperation(t, d, TerminalOperationType.DIAGNOSIS), none);
        // The CONFIG_DATA answer lists EMV as the second configuration, at index 1.
        job(RequestType.ADMINISTRATION, (t, d) -> new OpiDEService().terminalAdministrationOperation(t, d,
                        TerminalAdministrationOperationType.CONFIG_DATA),
                result -> assertEquals("EMV", result.configData().configurations().get(1)));
        // terminalCommand with Agent.TAX_FREE and a 5 EUR total answers ONLINE_AGENT.
        job(RequestType.ONLINE_AGENT, (t, d) -> new OpiDEService().terminalCommand(t, d,
                        TerminalCommandRequest.builder().totalAmount(Money.EUR(5)).build(), Agent.TAX_FREE), none);
    }

    @Test
    public void closingsReportTheTotalsOfThePaymentsTaken() throws Exception {
        // These two payments make 10.00 + 2.50 = 12.50 in two payments, the totals each closing
        // must report.
        pay("10.00");
        pay("2.50");

        // transactionOverview and partialPeriodClosing both still report 12.50 and 2 to the
        // periodClosing after them, so neither resets the totals. The periodClosing run last does.
        for (BiConsumer<ExternalTerminal, RecordingDelegate> closing : List.<BiConsumer<ExternalTerminal, RecordingDelegate>>of(
                new TerminalService()::transactionOverview,
                PaymentAdministrationService.instance()::partialPeriodClosing,
                new TerminalService()::periodClosing)) {
            ReconciliationCardCircuitTotal total = success(closing).reconciliationResponse().cardCircuitTotals().get(0);
            assertEquals(Money.EUR(new BigDecimal("12.50")), total.amount());
            assertEquals(2, total.numberPayments());
        }
        // the period is closed: nothing taken since
        assertTrue(success(new TerminalService()::transactionOverview).reconciliationResponse().cardCircuitTotals().isEmpty());
        // ticketReprintPeriodClosing answers TICKET_REPRINT_RECONCILIATION_WITH_CLOSURE.
        assertEquals(RequestType.TICKET_REPRINT_RECONCILIATION_WITH_CLOSURE,
                success(new TerminalService()::ticketReprintPeriodClosing).requestType());
    }

    @Test
    public void retrieveLastTicketPrintsTheLastPaymentsReceipts() throws Exception {
        PaymentResult payment = pay("4.20");
        RecordingDelegate delegate = new RecordingDelegate();

        // The test passes its own delegate so it can read the receipts this delegate collected as
        // well as the outcome.
        Object outcome = run(new TerminalService()::retrieveLastTicket, delegate);

        assertTrue(outcome instanceof PaymentAdministrationResult);
        List<TextLine> lines = delegate.customerReceipts.get(0).formattedTextLines();
        // The customer receipt has a line STAN followed by the payment's stan, which ties the
        // reprinted ticket to that payment.
        assertTrue(lines.stream().anyMatch(line -> line.text().equals("STAN " + payment.stan())));
        // The merchant copy has as many lines as the customer copy.
        assertEquals(lines.size(), delegate.merchantReceipts.get(0).formattedTextLines().size());
    }

    @Test
    public void repeatLastMessageRepeatsTheLastPayment() throws Exception {
        PaymentResult payment = pay("3.00");

        // repeatLastMessage wraps the last payment's PaymentResult in result(), with the same
        // request id, SUCCESS and 3.00.
        PaymentAdministrationResult repeated = success(new TerminalService()::repeatLastMessage);
        PaymentResult result = (PaymentResult) repeated.result();
        assertEquals(payment.requestId(), result.requestId());
        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(Money.EUR(3), result.amount());

        // repeatLastServiceMessage instead answers REPEAT_LAST_MESSAGE and carries the payment's
        // request id in originalHeader.
        PaymentAdministrationResult service = success(new TerminalService()::repeatLastServiceMessage);
        assertEquals(RequestType.REPEAT_LAST_MESSAGE, service.requestType());
        assertEquals(payment.requestId(), service.originalHeader().requestId());
    }

    @Test
    public void recoverPaymentGivesThePaymentWithTheGivenIdOnly() throws Exception {
        PaymentResult payment = pay("6.00");

        // the second starts before the first one's ticket is fetched; each gets its own answer
        RecordingDelegate recovered = new RecordingDelegate();
        RecordingDelegate another = new RecordingDelegate();
        // Both recoveries are started without waiting. Only the one whose id matches gets the
        // payment back, with exactly one customer receipt.
        new TerminalService().recoverPayment(terminal, payment.requestId(), recovered);
        new TerminalService().recoverPayment(terminal, "another", another);
        Object outcome = recovered.awaitOutcome();
        assertEquals(payment.requestId(), ((PaymentResult) ((PaymentAdministrationResult) outcome).result()).requestId());
        assertEquals(1, recovered.customerReceipts.size());

        Error other = another.awaitOutcome();
        // An id that matches no payment ends in REQUEST_ID_NOT_EQUAL.
        assertEquals(MAPIError.REQUEST_ID_NOT_EQUAL, other.mapiError());
    }
}
