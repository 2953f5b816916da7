package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;

import java.util.function.Consumer;

/**
 * Callbacks of a payment. Failures arrive through onError(Error) with the failed result attached.
 */
public interface PaymentDelegate extends ErrorDelegate, TerminalOutputDelegate, SignatureDelegate, ReceiptDelegate {

    void onPaymentSuccess(PaymentResult result);

    /**
     * The flow waits for proceed(); an app that does not check identity lets it go on at once.
     */
    default void askCustomerIdentification(Callback callback) {
        callback.proceed();
    }

    default void askMerchantSignature(Callback callback) {
        callback.proceed();
    }

    /**
     * The terminal asks whether the goods were handed out (delivery box); the flow waits for the
     * answer. Without a delivery box the POS hands them out itself, hence true.
     */
    default void onDeliverGoodsOrServices(Consumer<Boolean> delivered) {
        delivered.accept(true);
    }
}
