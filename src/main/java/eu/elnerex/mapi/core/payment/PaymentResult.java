/*
 * Copies a terminal response, given as a PaymentResultConvertible, into a payment result.
 * success() first lets ResultConversion fill the shared Result fields, then copies the
 * payment-specific values one by one. failure() reuses success() and only adds the error part. The
 * fields have getters named after them and no setters; only the two factories assign them.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Result of a payment flow: the shared Result fields plus the transaction and card data of the
 * terminal's response.
 */
@Getter
@Accessors(fluent = true)
@ToString(callSuper = true)
public class PaymentResult extends Result {
    private String stan;
    /**
     * Always built in success(), from the response's amount and its single currency.
     */
    private Money amount;
    /**
     * Null when the response carries no original amount; it shares its currency with amount.
     */
    private Money originalAmount;
    private String acquirerId;
    private String merchantId;
    private String cardCircuit;
    private String cardPAN;
    private String panHash;
    private String expiryDate;
    private String receiptNumber;
    private String cardHolderAuthentication;
    private String authorisationType;
    private String approvalCode;
    private String workstationId;
    private String returnCode;
    private String actionCode;
    private String answerCode;
    private String trxReferenceNumber;
    private String token;
    private String cardToken;
    private String payId;
    /**
     * A primitive, so unlike the other fields it is never null.
     */
    private boolean partialApproval;
    private String emvCustomerReceiptData;

    /**
     * Error code and text stay unset; only failure() fills them.
     */
    public static PaymentResult success(PaymentResultConvertible paymentResultConvertible) {
        PaymentResult result = new PaymentResult();
        // The shared Result fields come first from the same convertible; the lines below add only
        // the payment data.
        ResultConversion.fill(result, paymentResultConvertible);
        result.stan = paymentResultConvertible.stan();
        // A Money is created here even when the response sends no amount; what it holds then
        // depends on Money.
        result.amount = new Money(paymentResultConvertible.amount(), paymentResultConvertible.currency());
        // A null check keeps an absent original amount null instead of wrapping it. For example, a
        // response with amount 10.00, currency EUR and no original amount gives amount 10.00 EUR
        // and originalAmount null.
        result.originalAmount = paymentResultConvertible.originalAmount() != null
                ? new Money(paymentResultConvertible.originalAmount(), paymentResultConvertible.currency()) : null;
        result.acquirerId = paymentResultConvertible.acquirerId();
        result.merchantId = paymentResultConvertible.merchantId();
        result.cardCircuit = paymentResultConvertible.cardCircuit();
        result.cardPAN = paymentResultConvertible.cardPAN();
        result.panHash = paymentResultConvertible.panHash();
        result.expiryDate = paymentResultConvertible.expiryDate();
        result.receiptNumber = paymentResultConvertible.receiptNumber();
        result.cardHolderAuthentication = paymentResultConvertible.cardHolderAuthentication();
        result.authorisationType = paymentResultConvertible.authorisationType();
        result.approvalCode = paymentResultConvertible.approvalCode();
        result.workstationId = paymentResultConvertible.workstationId();
        result.returnCode = paymentResultConvertible.returnCode();
        result.actionCode = paymentResultConvertible.actionCode();
        result.answerCode = paymentResultConvertible.answerCode();
        result.trxReferenceNumber = paymentResultConvertible.trxReferenceNumber();
        result.token = paymentResultConvertible.token();
        result.cardToken = paymentResultConvertible.cardToken();
        result.payId = paymentResultConvertible.payId();
        result.partialApproval = paymentResultConvertible.partialApproval();
        result.emvCustomerReceiptData = paymentResultConvertible.emvCustomerReceiptData();
        return result;
    }

    /**
     * Same fields as success(), plus the error code and text.
     */
    public static PaymentResult failure(PaymentResultConvertible paymentResultConvertible) {
        // Starting from a complete success() result means a failed payment still reports the card
        // and transaction data the terminal sent.
        PaymentResult result = success(paymentResultConvertible);
        ResultConversion.fillError(result, paymentResultConvertible);
        return result;
    }
}
