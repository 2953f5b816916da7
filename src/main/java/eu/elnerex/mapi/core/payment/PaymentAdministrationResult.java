package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.requests.ResultState;

import lombok.ToString;

/**
 * Result of an administration flow (status, reconciliation, repeat last message, ...). result()
 * holds a nested result where the flow brings one, e.g. the PaymentResult of a repeated payment.
 */
@ToString(callSuper = true)
public class PaymentAdministrationResult extends Result {
    private Result result;
    private ConfigData configData;

    public Result result() {
        return result;
    }

    public PaymentAdministrationResult result(Result result) {
        this.result = result;
        return this;
    }

    public ConfigData configData() {
        return configData;
    }

    /**
     * Error code and text stay unset; only the failure factories fill them.
     */
    public static PaymentAdministrationResult success(PaymentResultConvertible paymentResultConvertible) {
        PaymentAdministrationResult result = new PaymentAdministrationResult();
        ResultConversion.fill(result, paymentResultConvertible);
        result.configData = paymentResultConvertible.configData();
        return result;
    }

    public static PaymentAdministrationResult failure(PaymentResultConvertible paymentResultConvertible) {
        PaymentAdministrationResult result = success(paymentResultConvertible);
        ResultConversion.fillError(result, paymentResultConvertible);
        return result;
    }

    /**
     * A result that carries nothing but its state, for failures without a terminal response.
     */
    public static PaymentAdministrationResult failure(ResultState state) {
        PaymentAdministrationResult result = new PaymentAdministrationResult();
        result.state = state;
        return result;
    }
}
