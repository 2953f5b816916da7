package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Result of an OPI-DE card read: the card data of the response. Hash data, age verification and
 * the private data (with the card UID) are in the shared Result fields.
 */
@Getter
@Accessors(fluent = true)
@ToString(callSuper = true)
public class CardReadResult extends Result {
    private String cardCircuit;
    private String cardPAN;
    private String panHash;
    private String expiryDate;
    private String token;
    private String cardToken;

    /**
     * Error code and text stay unset; only failure() fills them.
     */
    public static CardReadResult success(PaymentResultConvertible paymentResultConvertible) {
        CardReadResult result = new CardReadResult();
        ResultConversion.fill(result, paymentResultConvertible);
        result.cardCircuit = paymentResultConvertible.cardCircuit();
        result.cardPAN = paymentResultConvertible.cardPAN();
        result.panHash = paymentResultConvertible.panHash();
        result.expiryDate = paymentResultConvertible.expiryDate();
        result.token = paymentResultConvertible.token();
        result.cardToken = paymentResultConvertible.cardToken();
        return result;
    }

    public static CardReadResult failure(PaymentResultConvertible paymentResultConvertible) {
        CardReadResult result = success(paymentResultConvertible);
        ResultConversion.fillError(result, paymentResultConvertible);
        return result;
    }
}
