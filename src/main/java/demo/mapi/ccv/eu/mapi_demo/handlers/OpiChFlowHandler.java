/*
 * Carries out each terminal operation by asking the shared DelegationFactory for a delegate
 * labelled with the matching Flow description, then handing the request to a newly created
 * PaymentService or TerminalService. Sales, refunds and voids all go through
 * PaymentService.payment and differ only in the Payment they build. Abort on new connection also
 * uses PaymentService. Ticket retrieval, recovery, period closing, overview, activation, status
 * and startup use TerminalService. Every method returns void, so any outcome can reach the caller
 * only through the delegate passed on.
 */
package demo.mapi.ccv.eu.mapi_demo.handlers;

import demo.mapi.ccv.eu.mapi_demo.DelegationFactory;
import demo.mapi.ccv.eu.mapi_demo.Flow;

import eu.elnerex.mapi.api.PaymentService;
import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OpiChFlowHandler implements PaymentHandler {

    /**
     * Supplies the delegate for every call, labelled with the Flow that the call belongs to.
     */
    private final DelegationFactory delegationFactory;

    /**
     * One instance shared by startRefund and startVoid, which use it to stamp each payment they
     * build with the current time to the millisecond, plus a zone offset.
     */
    private final SimpleDateFormat posTimestampFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");

    public OpiChFlowHandler(DelegationFactory delegationFactory) {
        this.delegationFactory = delegationFactory;
    }

    @Override
    public void startPayment(ExternalTerminal externalTerminal, Payment payment) {
        // The caller's payment is passed on as it is, with no timestamp added here, unlike refunds
        // and voids.
        var paymentDelegate = delegationFactory.createPaymentDelegate(Flow.PAYMENT.description());
        new PaymentService().payment(externalTerminal, payment, paymentDelegate);
    }

    @Override
    public void startAbortOnNewConnection(ExternalTerminal externalTerminal) {
        // The delegate is the administration kind even though the request goes through
        // PaymentService.
        TerminalDelegate adminDelegate = delegationFactory.createPaymentAdministrationDelegate(Flow.ABORT_ON_NEW_CONNECTION.description());
        new PaymentService().abortOnNewConnection(externalTerminal, adminDelegate);
    }

    @Override
    public void startRefund(ExternalTerminal externalTerminal, Payment.Type type, Money amount, Integer referenceNumber) {
        // The refund is built here from the given type and amount and is stamped with the current
        // POS time.
        Payment payment = Payment.builder()
                .type(type)
                .amount(amount)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .build();
        // This is the same PaymentService.payment call a sale makes; only the delegate's Flow
        // label marks it as a refund.
        var paymentDelegate = delegationFactory.createPaymentDelegate(Flow.REFUND.description());
        new PaymentService().payment(externalTerminal, payment, paymentDelegate);
    }

    @Override
    public void startRetrieveLastTicket(ExternalTerminal externalTerminal) {
        var terminalDelegate = delegationFactory.createPaymentAdministrationDelegate(Flow.RETRIEVE_LAST_TICKET.description());
        new TerminalService().retrieveLastTicket(externalTerminal, terminalDelegate);
    }

    @Override
    public void recoverPayment(ExternalTerminal externalTerminal, String paymentRequestId) {
        var paymentAdministrationDelegate = delegationFactory.createPaymentAdministrationDelegate(Flow.RECOVER_PAYMENT.description());
        // The given payment request id is passed through unchanged and identifies the payment to
        // recover.
        new TerminalService().recoverPayment(externalTerminal, paymentRequestId, paymentAdministrationDelegate);
    }

    @Override
    public void performPeriodClosing(ExternalTerminal externalTerminal) {
        var paymentAdministrationDelegate = delegationFactory.createPaymentAdministrationDelegate(Flow.PERFORM_PERIOD_CLOSING.description());
        new TerminalService().periodClosing(externalTerminal, paymentAdministrationDelegate);
    }

    @Override
    public void getTransactionOverview(ExternalTerminal externalTerminal) {
        var paymentAdministrationDelegate = delegationFactory.createPaymentAdministrationDelegate(Flow.TRANSACTION_OVERVIEW.description());
        new TerminalService().transactionOverview(externalTerminal, paymentAdministrationDelegate);
    }

    @Override
    public void activateTerminal(ExternalTerminal externalTerminal) {
        var paymentAdministrationDelegate = delegationFactory.createPaymentAdministrationDelegate(Flow.ACTIVATE_TERMINAL.description());
        new TerminalService().activateTerminal(externalTerminal, paymentAdministrationDelegate);
    }

    @Override
    public void startVoid(ExternalTerminal externalTerminal, Payment.Type type, Money amount, String posTimestamp, RequestType originalRequestType, String poiTimestamp) {
        // A void is also sent as a payment. It names the original by its timestamp (the POS one,
        // else the POI one) and request type, and carries a POS timestamp taken at the moment this
        // request is built.
        Payment payment = Payment.builder()
                .type(type)
                .amount(amount)
                .transactionId(posTimestamp != null ? posTimestamp : poiTimestamp)
                .originalTransactionRequestType(originalRequestType)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .build();
        // Like a refund, the void goes out through the sale path and is told apart only by its
        // Payment fields and the VOID label.
        var paymentDelegate = delegationFactory.createPaymentDelegate(Flow.VOID.description());
        new PaymentService().payment(externalTerminal, payment, paymentDelegate);
    }

    @Override
    public void startStatus(ExternalTerminal externalTerminal) {
        var paymentAdministrationDelegate = delegationFactory.createPaymentAdministrationDelegate(Flow.STATUS.description());
        new TerminalService().status(externalTerminal, paymentAdministrationDelegate);
    }

    @Override
    public void startup(ExternalTerminal externalTerminal) {
        var paymentAdministrationDelegate = delegationFactory.createPaymentAdministrationDelegate(Flow.STARTUP.description());
        new TerminalService().startup(externalTerminal, paymentAdministrationDelegate);
    }
}
