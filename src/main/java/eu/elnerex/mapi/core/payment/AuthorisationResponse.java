package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * The terminal's authorisation of a payment. The constructor is positional in field order, so a
 * new field must go where its callers pass it. The flags are Boolean: null means the terminal did
 * not send them.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class AuthorisationResponse {
    private String timestamp;
    private String approvalCode;
    private String maskedCardNumber;
    private String acquirerBatch;
    private String cardCircuit;
    private Integer receiptCopies;
    private Boolean requestCustomerSignature;
    private Boolean requestMerchantSignature;
    private Boolean requestCustomerIdentification;
    private Boolean suppressPrintVat;
    private Boolean suppressPrintAmount;
    private String trxReferenceNumber;
    private String token;
    private String cardToken;
}
