/*
 * Authorisation element mapped by the Simple XML framework. Each field binds to the optional
 * attribute named in its annotation, stays null when that attribute is missing, and is read
 * through Lombok's fluent getters, for example approvalCode().
 */
package eu.elnerex.mapi.opi.core;

import org.simpleframework.xml.Attribute;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * The Authorisation element of a Tender. Only the XML mappers fill it.
 */
@Getter
@Accessors(fluent = true)
public class Authorisation {

    /**
     * The field is named timestamp, but the XML attribute is TimeStamp, with a capital S.
     */
    @Attribute(name = "TimeStamp", required = false)
    private String timestamp;

    @Attribute(name = "ApprovalCode", required = false)
    private String approvalCode;

    @Attribute(name = "MaskedCardNumber", required = false)
    private String maskedCardNumber;

    @Attribute(name = "AcquirerBatch", required = false)
    private String acquirerBatch;

    @Attribute(name = "CardCircuit", required = false)
    private String cardCircuit;

    /**
     * A boxed Integer, so a missing ReceiptCopies reads as null rather than 0.
     */
    @Attribute(name = "ReceiptCopies", required = false)
    private Integer receiptCopies;

    /**
     * The Boolean flags have three states: true, false, and null when the attribute is absent.
     */
    @Attribute(name = "RequestCustomerSignature", required = false)
    private Boolean requestCustomerSignature;

    @Attribute(name = "RequestMerchantSignature", required = false)
    private Boolean requestMerchantSignature;

    @Attribute(name = "RequestCustomerIdentification", required = false)
    private Boolean requestCustomerIdentification;

    @Attribute(name = "SuppressPrintVat", required = false)
    private Boolean suppressPrintVat;

    @Attribute(name = "SuppressPrintAmount", required = false)
    private Boolean suppressPrintAmount;

    @Attribute(name = "TrxReferenceNumber", required = false)
    private String trxReferenceNumber;

    @Attribute(name = "Token", required = false)
    private String token;

    @Attribute(name = "CardToken", required = false)
    private String cardToken;
}
