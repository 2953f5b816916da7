/*
 * Holds the private data of a result: hash and cardholder data, EMV receipt data, NFC card data, a
 * QR code, a receipt expiry, age verification, partial approval, printed customer and merchant
 * receipt lines, or a raw key-value string. The @Convert annotation names
 * PrivateDataResponseConverter for Simple XML, and that converter fills the object through chained
 * setters, each storing the value as given and returning this. Both receipt lists start null. A
 * converter opens a list with customerReceipt or merchantReceipt when it meets an Output element,
 * then appends lines through the add methods.
 */
package eu.elnerex.mapi.core.api.response.result.privateData;

import eu.elnerex.mapi.core.api.response.result.AgeVerification;
import eu.elnerex.mapi.core.api.response.result.NFCData;
import eu.elnerex.mapi.core.api.response.result.privateData.convert.PrivateDataResponseConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

import java.util.List;

@Root(name = "PrivateData")
@Convert(PrivateDataResponseConverter.class)
public class PrivateDataResponse {
    @Element(name = "HashData", required = false)
    private String hashData;

    @Element(name = "CardHolderAuthentication", required = false)
    private String cardHolderAuthentication;

    @Element(name = "EMVCustomerReceiptData", required = false)
    private String emvCustomerReceiptData;

    @Element(name = "NFCData", required = false)
    private NFCData nfcData;

    @Element(name = "QRCode", required = false)
    private String qrCode;

    @Element(name = "DigitalReceiptURLExpirationDate", required = false)
    private String digitalReceiptUrlExpirationDate;

    @Element(name = "AgeVerification", required = false)
    private AgeVerification ageVerification;

    @Element(name = "PartialApproval", required = false)
    private Boolean partialApproval;

    /**
     * These have no Simple XML annotations and stay null until a list is passed in; the add
     * methods later append to that same list instance.
     */
    private List<String> customerReceipt;
    private List<String> merchantReceipt;

    /**
     * Holds the whole text of the PrivateData element; the converter sets it only when that text
     * contains '=', and then reads no other field.
     */
    private String keyValue;

    public PrivateDataResponse() {
    }

    public PrivateDataResponse ageVerification(AgeVerification ageVerification) {
        this.ageVerification = ageVerification;
        return this;
    }

    public PrivateDataResponse cardHolderAuthentication(String cardHolderAuthentication) {
        this.cardHolderAuthentication = cardHolderAuthentication;
        return this;
    }

    public PrivateDataResponse customerReceipt(List<String> customerReceipt) {
        this.customerReceipt = customerReceipt;
        return this;
    }

    public PrivateDataResponse digitalReceiptUrlExpirationDate(String digitalReceiptUrlExpirationDate) {
        this.digitalReceiptUrlExpirationDate = digitalReceiptUrlExpirationDate;
        return this;
    }

    public PrivateDataResponse emvCustomerReceiptData(String emvCustomerReceiptData) {
        this.emvCustomerReceiptData = emvCustomerReceiptData;
        return this;
    }

    public PrivateDataResponse hashData(String hashData) {
        this.hashData = hashData;
        return this;
    }

    public PrivateDataResponse keyValue(String keyValue) {
        this.keyValue = keyValue;
        return this;
    }

    public PrivateDataResponse merchantReceipt(List<String> merchantReceipt) {
        this.merchantReceipt = merchantReceipt;
        return this;
    }

    public PrivateDataResponse nfcData(NFCData nfcData) {
        this.nfcData = nfcData;
        return this;
    }

    public PrivateDataResponse partialApproval(Boolean partialApproval) {
        this.partialApproval = partialApproval;
        return this;
    }

    public PrivateDataResponse qrCode(String qrCode) {
        this.qrCode = qrCode;
        return this;
    }

    public String hashData() {
        return hashData;
    }

    public String cardHolderAuthentication() {
        return cardHolderAuthentication;
    }

    public String emvCustomerReceiptData() {
        return emvCustomerReceiptData;
    }

    public NFCData nfcData() {
        return nfcData;
    }

    public String qrCode() {
        return qrCode;
    }

    public String digitalReceiptUrlExpirationDate() {
        return digitalReceiptUrlExpirationDate;
    }

    public AgeVerification ageVerification() {
        return ageVerification;
    }

    public Boolean partialApproval() {
        return partialApproval;
    }

    public String keyValue() {
        return keyValue;
    }

    public List<String> customerReceipt() {
        return customerReceipt;
    }

    public List<String> merchantReceipt() {
        return merchantReceipt;
    }

    /**
     * Returns the UID field of nfcData, or null when no NFC data was set, so callers need no
     * separate null check.
     */
    public String cardUID() {
        return nfcData != null ? nfcData.UID : null;
    }

    /**
     * Appends to the list last given to customerReceipt; a line arriving before any list was set
     * is dropped silently.
     */
    public void addCustomerReceiptLine(String line) {
        if (customerReceipt != null) {
            customerReceipt.add(line);
        }
    }

    public void addMerchantReceiptLine(String line) {
        if (merchantReceipt != null) {
            merchantReceipt.add(line);
        }
    }
}
