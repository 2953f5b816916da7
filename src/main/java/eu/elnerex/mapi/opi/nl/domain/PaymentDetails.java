/*
 * Turns a card service response into a flat payment record. The static factory copies the request
 * and workstation IDs, then the terminal and tender fields that exist, and leaves a field null
 * when its source object is missing. Lombok supplies fluent getters without a "get" prefix, a
 * builder and both constructors; with no setters, the factory writes the fields directly.
 */
package eu.elnerex.mapi.opi.nl.domain;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TerminalResponse;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Builder
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class PaymentDetails {
    private String requestId;
    private String stan;
    private String terminalId;
    private String currency;
    private BigDecimal amount;
    private String timestamp;
    private String acquirerId;
    private String acquirerBatch;
    private String merchantId;
    private PaymentCard paymentCard;
    private String approvalCode;
    private String workstationId;
    //returned in case of a missing request - ignore content if other message received
    private Boolean requestCustomerSignature;
    /**
     * Like the flag above, this and the next flag are filled only for repeat-last-message
     * responses and otherwise stay null.
     */
    private Boolean requestMerchantSignature;
    private Boolean requestCustomerIdentification;
    private String trxReferenceNumber;
    private String token;
    private String cardToken;
    private String hostCorrelationID;
    private String posCorrelationID;

    /**
     * Nested parts are null-checked but resp itself is not, so a null argument throws
     * NullPointerException; the result is never null.
     */
    public static PaymentDetails fromCardServiceResponse(CardServiceResponse resp) {
        var paymentDetails = new PaymentDetails();
        paymentDetails.requestId = resp.requestId();
        paymentDetails.workstationId = resp.workstationId();

        final TerminalResponse terminal = resp.terminal();
        if (terminal != null) {
            paymentDetails.stan = terminal.stan();
            paymentDetails.terminalId = terminal.terminalId();
        }

        // Each missing sub-object skips only its own fields; for example, a tender without
        // totalAmount still yields a timestamp and correlation IDs.
        if (resp.tender() != null) {
            var totalAmount = resp.tender().totalAmount();
            if (totalAmount != null) {
                paymentDetails.currency = totalAmount.currency();
                paymentDetails.amount = totalAmount.amount();
            }
            var authResponse = resp.tender().authorisationResponse();
            if (authResponse != null) {
                paymentDetails.timestamp = authResponse.timestamp();
                paymentDetails.acquirerBatch = authResponse.acquirerBatch();
                paymentDetails.approvalCode = authResponse.approvalCode();
                // The card exists only when an authorisation response does, and pan takes the
                // masked number.
                paymentDetails.paymentCard = PaymentCard.builder()
                        .cardCircuit(authResponse.cardCircuit())
                        .pan(authResponse.maskedCardNumber())
                        .build();
                paymentDetails.trxReferenceNumber = authResponse.trxReferenceNumber();
                // With the constant on the left, a null request type simply skips these flags.
                if (RequestType.REPEAT_LAST_MESSAGE.equals(resp.requestType())) {
                    paymentDetails.requestCustomerIdentification = authResponse.requestCustomerIdentification();
                    paymentDetails.requestMerchantSignature = authResponse.requestMerchantSignature();
                    paymentDetails.requestCustomerSignature = authResponse.requestCustomerSignature();
                }
            }

            // Copied even when no authorisation response is present.
            paymentDetails.hostCorrelationID = resp.tender().hostCorrelationID();
            paymentDetails.posCorrelationID = resp.tender().posCorrelationID();
        }
        return paymentDetails;
    }
}
