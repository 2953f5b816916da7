package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.nl.domain.Result;

import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * Passes an administration machine's callbacks (abort, flexo) to the app's TerminalDelegate. A
 * Success result arrives as onPaymentAdministrationSuccess, any other state as onError with the
 * PaymentAdministrationResult attached; a repeated payment is nested as a PaymentResult.
 */
public class OpiPaymentAdministrationDelegate<T extends TerminalDelegate> extends OpiDelegateAdapter<T> {

    public OpiPaymentAdministrationDelegate(T delegate, ExecutorService executorService) {
        super(delegate, executorService);
    }

    @Override
    public void onResult(Result result) {
        NlResultConvertible convertible = new NlResultConvertible(result);
        boolean success = ResultState.SUCCESS.equals(convertible.overallResult());
        PaymentAdministrationResult administrationResult = success
                ? PaymentAdministrationResult.success(convertible) : PaymentAdministrationResult.failure(convertible);
        Result last = result.lastPaymentResult();
        if (last != null) {
            NlResultConvertible lastPayment = new NlResultConvertible(last);
            administrationResult.result(ResultState.SUCCESS.equals(lastPayment.overallResult())
                    ? PaymentResult.success(lastPayment) : PaymentResult.failure(lastPayment));
        }
        if (success) {
            toApp(() -> delegate.onPaymentAdministrationSuccess(administrationResult));
        } else {
            MAPIError error = result.error() != null ? result.error() : MAPIError.REQUEST_FAILED;
            toApp(() -> {
                delegate.onError(error);
                delegate.onError(new Error(error, administrationResult));
            });
        }
    }

    /**
     * A TerminalDelegate is not asked for identification, a merchant signature or delivery: the
     * flow goes on as if they were given.
     */
    @Override
    public void askCustomerIdentification(Callback callback) {
        toFlow(callback::proceed);
    }

    @Override
    public void askMerchantSignature(Callback callback) {
        toFlow(callback::proceed);
    }

    @Override
    public void onDeliverGoodsOrServices(Consumer<Boolean> delivered) {
        toFlow(() -> delivered.accept(true));
    }
}
