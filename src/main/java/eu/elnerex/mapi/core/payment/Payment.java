package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardCircuitCollectionRequest;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A payment request. Every field is optional except type; which ones a flow reads depends on the
 * type and the dialect. The constructors are protected so that legacy request classes can extend
 * this one.
 */
@Builder
@Getter
@Accessors(fluent = true)
@ToString
@AllArgsConstructor(access = AccessLevel.PROTECTED)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Payment {

    /**
     * toString() stays name(): callers log it as is and split it at '_'.
     */
    public enum Type {
        SALE(true),
        REFUND(true),
        // Sent without an amount: the original transaction names what is voided or queried.
        VOID(false),
        GIFT_CARD_BALANCE(false),
        ACTIVATE_RECHARGE_GIFT_CARD(true);

        private final boolean requiresAmount;

        Type(boolean requiresAmount) {
            this.requiresAmount = requiresAmount;
        }

        public boolean requiresAmount() {
            return requiresAmount;
        }
    }

    private Type type;
    private Money amount;
    /** Numeric, at most 9 digits; a new one is generated when empty. */
    private String requestId;
    private String merchantReference;
    private String posTimestamp;
    private String transactionId;
    private String approvalCode;
    private String token;
    private String myCCVShopLocationId;
    private Integer referenceNumber;
    private String acquirerDiscretionaryData;
    private RequestType originalTransactionRequestType;
    private String voiceReferralAID;
    private HashAlgorithm hashAlgorithm;
    private String hashData;
    private List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequests;
    private GermanEichrecht germanEichrecht;
    private CardCircuitCollectionRequest cardCircuitCollectionRequest;
    private CardCircuit cardCircuit;
    private SocketMode socketMode;

    /**
     * True when the type needs an amount and none is given, or it is zero or negative. Types sent
     * without an amount (VOID, GIFT_CARD_BALANCE) are never invalid here.
     */
    public boolean hasInvalidAmount() {
        return type.requiresAmount()
                && (amount == null || amount.value() == null || amount.value().signum() <= 0);
    }
}
