package eu.elnerex.mapi.core.api.request;

/**
 * reasonCode() is the wire text of the PrivateData ReasonCode element.
 */
public enum FinancialAdviceCancellationReasonCode {
    CUSTOMER_CANCELLATION("CustomerCancellation"),
    MERCHANT_CANCELLATION("MerchantCancellation"),
    TECHNICAL_FAILURE("TechnicalFailure");

    private final String reasonCode;

    FinancialAdviceCancellationReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String reasonCode() {
        return reasonCode;
    }
}
