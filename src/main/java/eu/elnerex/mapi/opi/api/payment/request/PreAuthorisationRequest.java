package eu.elnerex.mapi.opi.api.payment.request;

import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;

/**
 * The pre-authorisation of the opi API overloads (legacy); it adds nothing to the core request.
 */
public class PreAuthorisationRequest extends eu.elnerex.mapi.core.api.request.PreAuthorisationRequest {

    public PreAuthorisationRequest(String requestId, Money minimumAmount, Money totalAmount, Environment environment,
                                   Integer referenceNumber, TokenPurpose tokenPurpose, String merchantReference) {
        super(requestId, minimumAmount, totalAmount, environment, referenceNumber, tokenPurpose, merchantReference);
    }
}
