/*
 * Extends Result with restriction codes, two print-suppression flags and a total amount for a
 * token request. It also exposes several Result fields through getters here. Both fluent and
 * Lombok-generated getters read the same fields. @SuperBuilder requires Result to carry
 * @SuperBuilder too.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * With the no-argument constructor the list and money are null and both flags are false.
 */
@NoArgsConstructor
@Getter
@ToString(callSuper = true)
@SuperBuilder
public class TokenResult extends Result {
    List<String> restrictionCodes;
    boolean suppressPrintVat;
    boolean suppressPrintAmount;
    Money totalAmount;

    public List<String> restrictionCodes() {
        return this.restrictionCodes;
    }

    public boolean suppressPrintVat() {
        return this.suppressPrintVat;
    }

    public boolean suppressPrintAmount() {
        return this.suppressPrintAmount;
    }

    public Money totalAmount() {
        return this.totalAmount;
    }

    public String getRequestID() {
        return requestId;
    }

    public String getCardLanguageCode() {
        return cardLanguageCode;
    }

    public AuthorisationResponse getAuthorisationResponse() {
        return authorisationResponse;
    }

    public TrackingToken getTrackingToken() {
        return trackingToken;
    }

    public PreAuthReferenceRequest getPreAuthReference() {
        return preAuthReference;
    }
}
