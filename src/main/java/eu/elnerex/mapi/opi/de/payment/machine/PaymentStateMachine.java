/*
 * Keeps all per-payment settings in fields filled by one of three entry points, then walks a state
 * switch. It connects (directlyStartPayment skips this), sends the CardServiceRequest and collects
 * receipts from printer device requests. On the CardServiceResponse it prints the customer and
 * then the merchant receipt, may wait for a signature, reports success or error and disconnects.
 * Card service responses are parsed here; other messages go to the inherited handler, and device
 * requests other than printer ones are run by the inherited device-request states.
 */
package eu.elnerex.mapi.opi.de.payment.machine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.CardServiceRequest;
import eu.elnerex.mapi.opi.de.payment.CardServiceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A payment of any kind: CardServiceRequest, then the terminal's device requests, each answered,
 * then the CardServiceResponse. The receipts of the device requests are printed once the result is
 * known, then the delegate gets the result and the connection is closed.
 */
public class PaymentStateMachine extends OpiStateMachine {

    private Payment payment;
    private CardCircuit cardCircuit;
    private PaymentDelegate delegate;
    private SocketMode socketMode;
    /**
     * Chosen by the entry point: either mapped from the payment type, or ACCOUNT_VERIFICATION.
     */
    private RequestType requestType;
    /**
     * Only directlyStartPayment sets this to true; it is passed into the CardServiceRequest.
     */
    private boolean usePreselectedCard;
    /**
     * Set when the card service response arrives; the print, signature and result states read it,
     * so they must not run before then.
     */
    private CardServiceResponse cardServiceResponse;
    /**
     * Null until a printer device request of its kind arrives; a null receipt is skipped when
     * printing.
     */
    private PaymentReceipt customerReceipt;
    private PaymentReceipt merchantReceipt;

    public PaymentStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
    }

    /**
     * A null socket mode means the terminal's own.
     */
    public void startPayment(final Payment payment, final CardCircuit cardCircuit, final PaymentDelegate delegate, final SocketMode socketMode) {
        // For example, a REFUND payment is sent as PAYMENT_REFUND; the card circuit and socket
        // mode come from the arguments, not from the payment.
        start(payment, cardCircuit, delegate, socketMode, requestType(payment.type()));
        moveTo(State.CONNECT_TO_TERMINAL);
    }

    /**
     * An account verification: the card is checked, nothing is paid.
     */
    public void startPayment(final Payment payment, final PaymentDelegate delegate) {
        // Card circuit and socket mode come from the payment; a null socket mode still falls back
        // to the terminal's own.
        start(payment, payment.cardCircuit(), delegate, payment.socketMode(), RequestType.ACCOUNT_VERIFICATION);
        moveTo(State.CONNECT_TO_TERMINAL);
    }

    /**
     * Pays with the card just read, over the card read's connection, which is still open.
     */
    public void directlyStartPayment(final Payment payment, final PaymentDelegate delegate) {
        start(payment, payment.cardCircuit(), delegate, payment.socketMode(), requestType(payment.type()));
        usePreselectedCard = true;
        // There is no CONNECT_TO_TERMINAL: listening resumes on the open connection before the
        // request is sent.
        listenToTerminal();
        moveTo(State.REQUEST_PAYMENT);
    }

    /**
     * Ends a running payment at once: the flow stops waiting and reports the connection lost.
     */
    public void stopPayment() {
        // The error is set before countDown, so the flow it releases finds
        // TERMINAL_CONNECTION_LOST.
        error = MAPIError.TERMINAL_CONNECTION_LOST;
        countDown();
        opiService.disconnect();
    }

    private void start(final Payment payment, final CardCircuit cardCircuit, final PaymentDelegate delegate,
                       final SocketMode socketMode, final RequestType requestType) {
        this.payment = payment;
        this.cardCircuit = cardCircuit;
        this.delegate = delegate;
        // All entry points share this method, so the fallback to the terminal's socket mode
        // applies to each.
        this.socketMode = socketMode != null ? socketMode : socketMode(terminal);
        this.requestType = requestType;
    }

    private static RequestType requestType(final Payment.Type type) {
        switch (type) {
            case REFUND:
                return RequestType.PAYMENT_REFUND;
            case VOID:
                return RequestType.PAYMENT_REVERSAL;
            case GIFT_CARD_BALANCE:
                return RequestType.GIFT_CARD_BALANCE;
            case ACTIVATE_RECHARGE_GIFT_CARD:
                return RequestType.ACTIVATE_RECHARGE_GIFT_CARD;
            default:
                return RequestType.CARD_PAYMENT;
        }
    }

    @Override
    protected void handleMessageReceived() {
        // Only card service responses are parsed here; all other messages go to the inherited
        // handler.
        if (isCardServiceResponse(response)) {
            cardServiceResponse = fromXml(response, CardServiceResponse.class);
            moveTo(State.CARD_SERVICE_RESPONSE_RECEIVED);
        } else {
            super.handleMessageReceived();
        }
    }

    /**
     * The receipts are kept and printed once the result is known.
     */
    @Override
    protected State deviceRequestState() {
        final State next = super.deviceRequestState();
        // PRINTER_OUT becomes the merchant-receipt state and PRINTER_RECEIPT_OUT the
        // customer-receipt state; every other state passes through unchanged.
        if (next == State.PRINTER_OUT) {
            return State.PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED;
        }
        return next == State.PRINTER_RECEIPT_OUT ? State.PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED : next;
    }

    @Override
    protected void runState() {
        // The inherited code runs device-request states first; the switch below runs only when
        // that code does not handle the state.
        if (runDeviceRequestState(delegate, delegate)) {
            return;
        }
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                moveTo(State.REQUEST_PAYMENT);
                break;
            case REQUEST_PAYMENT:
                sendXmlMessageToTerminal(toXml(CardServiceRequest.payment(workstationId, socketMode, terminal,
                        payment, cardCircuit, requestType, usePreselectedCard)));
                break;
            case PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED:
                // A later printer request of the same kind overwrites the kept receipt, so only
                // the last one is printed.
                merchantReceipt = receipt();
                moveTo(State.SEND_DEVICE_RESPONSE);
                break;
            case PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED:
                customerReceipt = receipt();
                moveTo(State.SEND_DEVICE_RESPONSE);
                break;
            // A plain ServiceResponse has no place in a payment: it is reported as an unknown
            // message, and the connection is then closed.
            case SERVICE_RESPONSE_RECEIVED:
                error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
                moveTo(State.COMMUNICATE_ERROR_STATE);
                break;
            case CARD_SERVICE_RESPONSE_RECEIVED:
                moveTo(State.PRINT_RECEIPTS);
                break;
            case PRINT_RECEIPTS:
                moveTo(State.PRINT_CUSTOMER_RECEIPT);
                break;
            case PRINT_CUSTOMER_RECEIPT:
                if (customerReceipt != null) {
                    delegate.printCustomerReceiptAndSignature(customerReceipt);
                }
                moveTo(State.PRINT_MERCHANT_RECEIPT);
                break;
            case PRINT_MERCHANT_RECEIPT:
                if (merchantReceipt != null) {
                    delegate.printMerchantReceiptAndSignature(merchantReceipt);
                }
                // The signature is asked for only when the response requests it; otherwise the
                // result is reported right after the receipts.
                moveTo(cardServiceResponse.requestsCustomerSignature() ? State.ASK_FOR_CUSTOMER_SIGNATURE : resultState());
                break;
            case ASK_FOR_CUSTOMER_SIGNATURE:
                // The wait ends when the delegate calls the callback or after t2TimeoutInSeconds
                // seconds; in either case, and also on interruption, the result is reported next.
                final CountDownLatch signed = new CountDownLatch(1);
                delegate.askCustomerSignature(signed::countDown);
                try {
                    signed.await(t2TimeoutInSeconds(), TimeUnit.SECONDS);
                } catch (final InterruptedException e) {
                    MPALogging.log("Interrupted while waiting for the customer signature " + e);
                }
                moveTo(resultState());
                break;
            case COMMUNICATE_PAYMENT_SUCCESS_STATE:
                delegate.onPaymentSuccess(PaymentResult.success(cardServiceResponse));
                moveTo(State.DISCONNECT_FROM_TERMINAL);
                break;
            case COMMUNICATE_PAYMENT_ERROR_STATE:
                // The error is reported twice: first as the bare code, then wrapped with the
                // failure result of the response.
                delegate.onError(MAPIError.REQUEST_FAILED);
                delegate.onError(new Error(MAPIError.REQUEST_FAILED, PaymentResult.failure(cardServiceResponse)));
                moveTo(State.DISCONNECT_FROM_TERMINAL);
                break;
            case COMMUNICATE_ERROR_STATE:
                reportError(delegate);
                moveTo(State.DISCONNECT_FROM_TERMINAL);
                break;
            // FINALISING reports the error and then falls through to close the connection.
            case FINALISING:
                reportError(delegate);
                // fall through
            case DISCONNECT_FROM_TERMINAL:
                opiService.disconnect();
                break;
            default:
                MPALogging.log("Payment: no action for state " + state);
                break;
        }
    }

    private State resultState() {
        // A null OverallResult leads to the error state, since SUCCESS.equals(null) is false.
        return ResultState.SUCCESS.equals(cardServiceResponse.overallResult())
                ? State.COMMUNICATE_PAYMENT_SUCCESS_STATE : State.COMMUNICATE_PAYMENT_ERROR_STATE;
    }
}
