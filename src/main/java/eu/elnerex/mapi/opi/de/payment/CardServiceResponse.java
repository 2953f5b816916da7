/*
 * Maps the terminal's XML CardServiceResponse onto the PaymentResultConvertible accessors. Simple
 * XML fills the attributes, the Terminal and Tender elements and the inline PrivateData list, and
 * each accessor reads them through null checks, so a response with any part missing still answers.
 * Authorisation values go through authorisation(), and PrivateData values go through
 * fromPrivateData(), which takes the first block that carries the value. Most string accessors
 * turn null into an empty string through ServiceResponse.orEmpty, while cardToken, cardUID,
 * emvCustomerReceiptData, ageVerification and currency can return null.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.result.AgeVerification;
import eu.elnerex.mapi.core.api.response.result.privateData.PrivateDataResponse;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import static eu.elnerex.mapi.opi.de.payment.ServiceResponse.orEmpty;

/**
 * The terminal's answer to a CardServiceRequest (payment, card read): the terminal, the tender
 * with the authorisation, and PrivateData blocks (card UID, hash data, age verification, ...).
 */
@Root(name = "CardServiceResponse")
public class CardServiceResponse extends Response implements PaymentResultConvertible {

    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @Attribute(name = "WorkstationID", required = false)
    private String workstationId;

    @Element(name = "Terminal", required = false)
    private ServiceResponse.Terminal terminal;

    @Element(name = "Tender", required = false)
    private Tender tender;

    /**
     * The PrivateData elements sit directly under the root with no wrapping list element; the
     * field stays null when the response has none, which fromPrivateData and privateData() both
     * have to allow for.
     */
    @ElementList(entry = "PrivateData", inline = true, required = false)
    private List<PrivateDataResponse> privateData;

    /**
     * Either child may be absent, so amount(), currency() and authorisation() check tender and the
     * child separately.
     */
    public static class Tender {
        @Element(name = "TotalAmount", required = false)
        TotalAmount totalAmount;

        @Element(name = "Authorisation", required = false)
        Authorisation authorisation;
    }

    public static class Authorisation {
        @Attribute(name = "TimeStamp", required = false)
        String timestamp;
        @Attribute(name = "ApprovalCode", required = false)
        String approvalCode;
        @Attribute(name = "AcquirerID", required = false)
        String acquirerId;
        @Attribute(name = "MerchantID", required = false)
        String merchantId;
        @Attribute(name = "MaskedCardNumber", required = false)
        String maskedCardNumber;
        @Attribute(name = "CardCircuit", required = false)
        String cardCircuit;
        @Attribute(name = "ExpiryDate", required = false)
        String expiryDate;
        @Attribute(name = "ReceiptNumber", required = false)
        String receiptNumber;
        /**
         * A Boolean rather than a boolean, so a missing attribute stays null instead of reading as
         * false.
         */
        @Attribute(name = "RequestCustomerSignature", required = false)
        Boolean requestCustomerSignature;
        @Attribute(name = "TrxReferenceNumber", required = false)
        String trxReferenceNumber;
        @Attribute(name = "Token", required = false)
        String token;
        @Attribute(name = "CardToken", required = false)
        String cardToken;
    }

    /**
     * The terminal asks for the customer's signature on the receipt.
     */
    public boolean requestsCustomerSignature() {
        // Comparing with Boolean.TRUE instead of unboxing makes a missing attribute, authorisation
        // or tender give false rather than a NullPointerException.
        return authorisation(a -> a.requestCustomerSignature) == Boolean.TRUE;
    }

    /**
     * The UID of a contactless card, when the terminal read one; otherwise null.
     */
    public String cardUID() {
        return fromPrivateData(PrivateDataResponse::cardUID);
    }

    @Override
    public String requestId() {
        return orEmpty(requestId);
    }

    @Override
    public String workstationId() {
        return orEmpty(workstationId);
    }

    @Override
    public String terminalId() {
        // Empty when there is no Terminal element or it has no TerminalID.
        return terminal != null ? orEmpty(terminal.terminalId) : "";
    }

    @Override
    public String stan() {
        return terminal != null ? orEmpty(terminal.stan) : "";
    }

    @Override
    public BigDecimal amount() {
        TotalAmount total = tender != null ? tender.totalAmount : null;
        // Falls back to BigDecimal.ZERO when the tender, its TotalAmount or the amount itself is
        // missing, so callers never receive null here.
        return total != null && total.amount() != null ? total.amount() : BigDecimal.ZERO;
    }

    @Override
    public Currency currency() {
        TotalAmount total = tender != null ? tender.totalAmount : null;
        // Null when no currency is given; Currency.getInstance throws IllegalArgumentException for
        // a code that is not a valid ISO 4217 code.
        return total != null && total.currency() != null ? Currency.getInstance(total.currency()) : null;
    }

    @Override
    public String timestamp() {
        return orEmpty(authorisation(a -> a.timestamp));
    }

    @Override
    public String approvalCode() {
        return orEmpty(authorisation(a -> a.approvalCode));
    }

    @Override
    public String acquirerId() {
        return orEmpty(authorisation(a -> a.acquirerId));
    }

    @Override
    public String merchantId() {
        return orEmpty(authorisation(a -> a.merchantId));
    }

    @Override
    public String cardPAN() {
        return orEmpty(authorisation(a -> a.maskedCardNumber));
    }

    @Override
    public String cardCircuit() {
        return orEmpty(authorisation(a -> a.cardCircuit));
    }

    @Override
    public String expiryDate() {
        return orEmpty(authorisation(a -> a.expiryDate));
    }

    @Override
    public String receiptNumber() {
        return orEmpty(authorisation(a -> a.receiptNumber));
    }

    @Override
    public String trxReferenceNumber() {
        return orEmpty(authorisation(a -> a.trxReferenceNumber));
    }

    @Override
    public String token() {
        return orEmpty(authorisation(a -> a.token));
    }

    @Override
    public String cardToken() {
        // Unlike the other authorisation strings this is not passed through orEmpty, so a missing
        // token gives null.
        return authorisation(a -> a.cardToken);
    }

    @Override
    public String cardHolderAuthentication() {
        return orEmpty(fromPrivateData(PrivateDataResponse::cardHolderAuthentication));
    }

    @Override
    public String hashData() {
        return orEmpty(fromPrivateData(PrivateDataResponse::hashData));
    }

    @Override
    public String emvCustomerReceiptData() {
        return fromPrivateData(PrivateDataResponse::emvCustomerReceiptData);
    }

    @Override
    public AgeVerification ageVerification() {
        return fromPrivateData(PrivateDataResponse::ageVerification);
    }

    @Override
    public boolean partialApproval() {
        // Same null-as-false comparison as requestsCustomerSignature, applied to the first
        // PrivateData block that reports partial approval.
        return fromPrivateData(PrivateDataResponse::partialApproval) == Boolean.TRUE;
    }

    @Override
    public List<PrivateDataResponse> privateData() {
        // Returns the parsed list itself, null when the response had no PrivateData.
        return privateData;
    }

    /**
     * Applies field only when both the tender and its authorisation exist, else returns null;
     * callers wrap the result in orEmpty or compare it with Boolean.TRUE.
     */
    private <T> T authorisation(Function<Authorisation, T> field) {
        return tender != null && tender.authorisation != null ? field.apply(tender.authorisation) : null;
    }

    /**
     * The first PrivateData block that carries the value.
     */
    private <T> T fromPrivateData(Function<PrivateDataResponse, T> field) {
        // Maps each block through field and keeps the first non-null result in list order; with
        // blocks A without hash data and B with "x", hashData() yields "x". A null list, an empty
        // list or no block carrying the value all give null.
        return privateData == null ? null
                : privateData.stream().map(field).filter(Objects::nonNull).findFirst().orElse(null);
    }
}
