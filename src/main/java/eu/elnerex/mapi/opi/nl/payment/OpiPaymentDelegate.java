/*
 * Maps a payment machine's Result onto the app's success or error callbacks and routes the
 * payment-only questions (customer identification, merchant signature, delivery) to the app, each
 * answer returning through toFlow.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.nl.domain.Result;

import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * Passes a payment machine's callbacks to the app's PaymentDelegate. A Success result arrives as
 * onPaymentSuccess, any other state as onError (the result's error, else REQUEST_FAILED) with the
 * failed PaymentResult attached.
 */
public class OpiPaymentDelegate extends OpiDelegateAdapter<PaymentDelegate> {

    public OpiPaymentDelegate(PaymentDelegate delegate, ExecutorService executorService) {
        super(delegate, executorService);
    }

    @Override
    public void onResult(Result result) {
        NlResultConvertible convertible = new NlResultConvertible(result);
        // One convertible is built and reused for the PaymentResult on either branch.
        if (ResultState.SUCCESS.equals(convertible.overallResult())) {
            toApp(() -> delegate.onPaymentSuccess(PaymentResult.success(convertible)));
        } else {
            // The error is chosen before the hop, so the main-loop task captures a fixed value.
            MAPIError error = result.error() != null ? result.error() : MAPIError.REQUEST_FAILED;
            toApp(() -> {
                // Both overloads run in one main-loop task in this order: first the bare
                // MAPIError, then the Error carrying the failed PaymentResult.
                delegate.onError(error);
                delegate.onError(new Error(error, PaymentResult.failure(convertible)));
            });
        }
    }

    @Override
    public void askCustomerIdentification(Callback callback) {
        toApp(() -> delegate.askCustomerIdentification(() -> toFlow(callback::proceed)));
    }

    @Override
    public void askMerchantSignature(Callback callback) {
        toApp(() -> delegate.askMerchantSignature(() -> toFlow(callback::proceed)));
    }

    @Override
    public void onDeliverGoodsOrServices(Consumer<Boolean> delivered) {
        // The app's Boolean passes through unchanged, so an answer of false reaches delivered as
        // false on the flow's executor.
        toApp(() -> delegate.onDeliverGoodsOrServices(answer -> toFlow(() -> delivered.accept(answer))));
    }
}
