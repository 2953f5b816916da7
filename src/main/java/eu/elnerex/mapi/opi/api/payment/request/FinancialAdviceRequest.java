package eu.elnerex.mapi.opi.api.payment.request;

import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;

/**
 * The financial advice of the opi API overloads (legacy); it adds nothing to the core request.
 */
public class FinancialAdviceRequest extends eu.elnerex.mapi.core.api.request.FinancialAdviceRequest {

    public FinancialAdviceRequest(String requestId, Money totalAmount, Environment environment,
                                  PreAuthReferenceRequest preAuthReferenceRequest) {
        super(requestId, totalAmount, environment, preAuthReferenceRequest);
    }
}
