/*
 * Implements the payment handler operations for the Dutch OPI protocol by mapping each request
 * onto PaymentService, TerminalService or OpiNLService. Each method asks the delegation factory
 * for a delegate labelled with a flow description. Where the flow needs one, it builds a Payment
 * stamped with the call time. It then passes that, with the terminal, to a newly created service
 * object. The three reservation flows go through PaymentService.reservation and the other payments
 * through payment. Besides the formatter and factory, the handler keeps the app state, which only
 * startRefund reads.
 */
package demo.mapi.ccv.eu.mapi_demo.handlers;

import demo.mapi.ccv.eu.mapi_demo.DelegationFactory;
import demo.mapi.ccv.eu.mapi_demo.Flow;
import demo.mapi.ccv.eu.mapi_demo.MapiDemoState;

import eu.elnerex.mapi.api.OpiNLService;
import eu.elnerex.mapi.api.PaymentService;
import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OpiNlFlowHandler implements PaymentHandler {

    /**
     * Stamps posTimestamp on the payments this handler builds; one instance is shared by every
     * method.
     */
    private final SimpleDateFormat posTimestampFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"); // E.g. 2019-04-01T12:00:00.000+02:00
    private final DelegationFactory delegationFactory;
    /**
     * Read only by startRefund, to fetch the shop location id for the protocol that is currently
     * selected.
     */
    private final MapiDemoState appState;

    public OpiNlFlowHandler(DelegationFactory delegationFactory, MapiDemoState appState) {
        this.delegationFactory = delegationFactory;
        this.appState = appState;
    }

    @Override
    public void startRefund(ExternalTerminal terminal, Payment.Type paymentType, Money amount, Integer referenceNumber) {
        // Carries the reference number and the shop location id that the app state holds for its
        // selected OPI protocol, both read when the refund starts.
        Payment payment =
                Payment.builder()
                .type(paymentType)
                .amount(amount)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .referenceNumber(referenceNumber)
                .myCCVShopLocationId(appState.getMyCCVShopLocationId(appState.selectedOpiProtocol()))
                .build();

        // The only payment here labelled with the REFUND flow.
        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.REFUND.description());

        new PaymentService().payment(terminal, payment, delegate);
    }


    @Override
    public void startPayment(ExternalTerminal terminal, Payment payment) {
        // The caller's payment is passed on unchanged; nothing is added to it here.
        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.PAYMENT.description());

        new PaymentService().payment(terminal, payment, delegate);
    }

    @Override
    public void startSaleAfterReservation(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String approvalCode, String token) {
        // The approval code and token given are set on a payment that is sent through payment(),
        // not through reservation().
        Payment payment = Payment.builder()
                .type(paymentType)
                .amount(amount)
                .approvalCode(approvalCode)
                .token(token)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .build();

        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.SALES_AFTER_RESERVATION.description());

        new PaymentService().payment(terminal, payment, delegate);
    }

    @Override
    public void startCardReservation(ExternalTerminal terminal, Payment.Type paymentType, Money amount) {
        // A reservation carries only type, amount and timestamp; the adjustments below add an
        // approval code and, without a card, a token.
        Payment payment = Payment.builder()
                .type(paymentType)
                .amount(amount)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .build();

        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.CARD_RESERVATION.description());

        // Goes through reservation() rather than payment(), like both adjustment flows.
        new PaymentService().reservation(terminal, payment, delegate);
    }

    @Override
    public void startReservationAdjustment(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String approvalCode) {
        // Same reservation call as startCardReservation, with the approval code added and its own
        // flow label.
        Payment payment = Payment.builder()
                .type(paymentType)
                .amount(amount)
                .approvalCode(approvalCode)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .build();

        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.RESERVATION_ADJUSTMENT.description());

        new PaymentService().reservation(terminal, payment, delegate);
    }

    @Override
    public void startReservationAdjustmentNoCardPresent(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String approvalCode, String token) {
        // Adds the token to the adjustment fields, for the flow labelled as having no card
        // present.
        Payment payment = Payment.builder()
                .type(paymentType)
                .amount(amount)
                .approvalCode(approvalCode)
                .token(token)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .build();

        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.RESERVATION_ADJUSTMENT_NO_CARD_PRESENT.description());

        new PaymentService().reservation(terminal, payment, delegate);
    }

    @Override
    public void startVoid(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String originalLocalTransactionTimestamp, RequestType originalRequestType, String voiceReferralAID) {
        // Sets the voice referral AID as the token and the original transaction timestamp as the
        // approval code, beside amount, original request type and a fresh timestamp.
        Payment payment = Payment.builder()
                .type(paymentType)
                .amount(amount)
                .token(voiceReferralAID)
                .originalTransactionRequestType(originalRequestType)
                .approvalCode(originalLocalTransactionTimestamp)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .build();

        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.VOID.description());

        new PaymentService().payment(terminal, payment, delegate);
    }

    @Override
    public void startStatus(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.STATUS.description());

        // This handler calls TerminalService.status for the status flow, while the DE handler
        // calls getStatus.
        new TerminalService().status(terminal, delegate);
    }

    @Override
    public void startRetrieveLastTicket(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.RETRIEVE_LAST_TICKET.description());

        new TerminalService().retrieveLastTicket(terminal, delegate);
    }

    @Override
    public void startRepeatLastMessage(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.REPEAT_LAST_PAYMENT.description());

        new TerminalService().repeatLastMessage(terminal, delegate);
    }

    @Override
    public void startAbort(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.ABORT.description());
        new PaymentService().abort(terminal, delegate);
    }

    @Override
    public void startAbortOnNewConnection(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.ABORT_ON_NEW_CONNECTION.description());
        // Uses PaymentService's abortOnNewConnection, with no flag argument.
        new PaymentService().abortOnNewConnection(terminal, delegate);
    }

    @Override
    public void showTerminalMenu(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.SHOW_MENU.description());
        // The only call in this handler that goes through OpiNLService.
        new OpiNLService().displayStartMenu(terminal, delegate);
    }

    @Override
    public void getTransactionOverview(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.TRANSACTION_OVERVIEW.description());

        new TerminalService().transactionOverview(terminal, delegate);
    }

    @Override
    public void performPeriodClosing(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.PERFORM_PERIOD_CLOSING.description());

        new TerminalService().periodClosing(terminal, delegate);
    }

    @Override
    public void recoverPayment(ExternalTerminal terminal, final String paymentRequestId) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.RECOVER_PAYMENT.description());

        new TerminalService().recoverPayment(terminal, paymentRequestId, delegate);
    }

    @Override
    public void cardCircuits(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.CARD_CIRCUITS.description());

        new TerminalService().cardCircuits(terminal, delegate);
    }

    @Override
    public void startReadUID(ExternalTerminal terminal) {
        // Only requests the UID read; this handler registers no logger first.
        TokenDelegate delegate = delegationFactory.createTokenDelegate(Flow.READ_UID.description());

        new TerminalService().readMifareUID(terminal, delegate);
    }

    @Override
    public void flexo(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.FLEXO.description());
        // Flexo goes through PaymentService but uses a TerminalDelegate.
        new PaymentService().flexo(terminal, delegate);
    }

    @Override
    public void cardDetection(ExternalTerminal terminal, CardDetectionRequest request) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.CARD_DETECTION.description());
        // The caller's detection request is forwarded unchanged between terminal and delegate.
        new TerminalService().cardDetection(terminal, request, delegate);
    }

    @Override
    public void silentAbort(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.SILENT_ABORT.description());
        // Calls TerminalService's abortOnNewConnection with a leading true argument, whereas
        // startAbortOnNewConnection calls PaymentService's method of that name without one.
        new TerminalService().abortOnNewConnection(true, terminal, delegate);
    }

    @Override
    public void onlineAgent(ExternalTerminal terminal, OnlineAgentRequest request) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.ONLINE_AGENT_FLEXO.description());
        // The caller's request is forwarded unchanged, and the delegate is labelled with the
        // ONLINE_AGENT_FLEXO flow.
        new TerminalService().onlineAgent(terminal, request, delegate);
    }
}
