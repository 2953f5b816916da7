package eu.elnerex.mapi.core.api.response.result.privateData;

import eu.elnerex.mapi.core.api.request.AgeVerification;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.api.response.result.NFCData;
import eu.elnerex.mapi.core.api.response.result.privateData.convert.DefaultPrivateDataConverter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.convert.Convert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

@lombok.AllArgsConstructor
@lombok.Builder
@lombok.Setter
@lombok.experimental.Accessors(fluent = true)
@Convert(DefaultPrivateDataConverter.class)
@Root(name = "PrivateData")
public class DefaultPrivateData
    implements PrivateData {

    /**
     * Card Read Data
     */
    @Element(name = "CardRead", required = false)
    private CardRead cardRead;

    /**
     * Merchandise Data Container
     */
    @Element(name = "MerchandiseDataContainer", required = false)
    private MerchandiseDataContainer merchandiseDataContainer;

    /**
     * Last Receipt Number
     */
    @Element(name = "LastReceiptNumber", required = false)
    private String lastReceiptNumber;

    /**
     * Additional Host Data
     */
    @Element(name = "AdditionalHostData", required = false)
    private String additionalHostData;

    /**
     * Call TMS
     */
    @Element(name = "CallTMS", required = false)
    private String callTMS;

    /**
     * Factory settings
     */
    @Element(name = "FactorySettings", required = false)
    private String factorySettings;

    /**
     * The OAM server applications
     */
    @ElementList(entry = "OAMApplication", inline = true, required = false)
    @lombok.Builder.Default
    private List<String> oamServerApplications = new ArrayList<>();

    /**
     * The Type attribute
     */
    @Attribute(name = "type", required = false)
    private String type;

    /**
     * Terminal ID
     */
    @Element(name = "TerminalID", required = false)
    private String terminalID;

    /**
     * Available Languages, separated by ", "
     */
    @Element(name = "AvailableLanguages", required = false)
    private String availableLanguages;

    /**
     * Each unit's id becomes a key in the capability map built by configData(), so ids are
     * expected to be unique. An empty list makes configData() return an empty ConfigData.
     */
    @ElementList(entry = "ProcessingUnit", inline = true, required = false)
    @lombok.Builder.Default
    private List<ProcessingUnit> processingUnits = new ArrayList<>();

    /**
     * Card Circuit Collection
     */
    @Element(name = "CardCircuitCollection", required = false)
    public CardCircuitCollection cardCircuitCollection;

    /**
     * The supported request types.
     */
    @Element(name = "RequestTypes", required = false)
    public RequestTypes requestTypes;

    /**
     * The merchant e-mail address
     */
    @Element(name = "MerchantEmailAddress", required = false)
    private String merchantEmailAddress;

    /**
     * The customer e-mail address.
     */
    @Element(name = "CustomerEmailAddress", required = false)
    private String customerEmailAddress;

    /**
     * AID Referral (Voice Authorization)
     */
    @Element(name = "VoiceReferralAID", required = false)
    private String voiceReferralAID;

    /**
     * AdditionalText : Optional Additional Text for the Receipt.
     */
    @ElementList(entry = "AdditionalText", inline = true, required = false)
    private List<AdditionalReceiptText> additionalText;

    /**
     * Payment Correlation Id
     */
    @Element(name = "PaymentCorrelationId", required = false)
    private String paymentCorrelationId;

    /**
     * NFC Data
     */
    @Element(name = "NFCData", required = false)
    private NFCData nfcData;

    /**
     * Reduced Taxed Amount
     */
    @Path("ReducedTaxAmount")
    @Text(required = false)
    protected BigDecimal reducedTaxAmount;

    /**
     * Prepaid card
     */
    @Element(name = "PrepaidCard", required = false)
    private String prepaidCard;

    @Element(name = "SerialNumber", required = false)
    private String serialNumber;

    /**
     * PasswordLevel
     */
    @Element(name = "PasswordLevel", required = false)
    private String passwordLevel;

    @Element(name = "PasswordCheck", required = false)
    private String passwordCheck;

    /**
     * Indicates whether Partial Approval is allowed
     */
    @Element(name = "PartialApprovalAllowed", required = false)
    private Boolean partialApprovalAllowed;

    /**
     * Indicates that CashBack is possible
     */
    @Element(name = "CashbackPossible", required = false)
    private Boolean cashbackPossible;

    /**
     * External Transaction
     */
    @Element(name = "ExternalTransaction", required = false)
    protected ExternalTransaction externalTransaction;

    /**
     * Send MerchantReferenceNumber
     */
    @Element(name = "MerchantReferenceNumber", required = false)
    private Boolean merchantReferenceNumber;

    /**
     * Send DigitalReceiptURL
     */
    @Element(name = "SendDigitalReceiptURL", required = false)
    private Boolean sendDigitalReceiptURL;

    /**
     * Receipt Mode
     */
    @Element(name = "ReceiptMode", required = false)
    private String receiptMode;

    @Element(name = "AudioDevice", required = false)
    private String audioDevice;

    @Element(name = "AudioVolume", required = false)
    private Integer audioVolume;

    /**
     * Customer is considered as regular customer by the Merchant
     */
    @Element(name = "RegularCustomer", required = false)
    public Boolean regularCustomer;

    /**
     * Send timed out for an uncertain result
     */
    @lombok.Builder.Default
    @Element(name = "SendTimedOutForUncertainResult", required = false)
    private Boolean sendTimedOutForUncertainResult = true;

    @Element(name = "AgeVerification", required = false)
    private AgeVerification ageVerification;

    /**
     * Hash Data
     */
    @Element(name = "HashData", required = false)
    private String hashData;

    /**
     * Hash algorithm and German Eichrecht salt index of an OPI-DE card request (SecureID / token)
     */
    @Element(name = "HashAlgorithm", required = false)
    private String hashAlgorithm;

    @Element(name = "CustomerSaltIndex", required = false)
    private String customerSaltIndex;

    /**
     * Text
     */
    @Element(name = "Text", required = false)
    private String text;

    /**
     * COFRTF
     */
    @Element(name = "COFRTF", required = false)
    private String cofrtf;

    /**
     * The Accounts.
     */
    @lombok.Builder.Default
    @ElementList(entry = "Account", inline = true, required = false)
    public List<String> accounts = new ArrayList<>();

    /**
     * The terminal configuration. (Map of key-values pairs)
     */
    @lombok.Builder.Default
    private Map<String, String> terminalConfigurationData = new HashMap<>();

    /**
     * These receipt lists start null on every construction path. They only hold lines after a list
     * has been supplied through the builder or a setter.
     */
    private List<String> customerReceipt;
    private List<String> merchantReceipt;

    public DefaultPrivateData() {
        this.oamServerApplications = new ArrayList<>();
        this.processingUnits = new ArrayList<>();
        this.sendTimedOutForUncertainResult = true;
        this.accounts = new ArrayList<>();
        this.terminalConfigurationData = new HashMap<>();
    }

    public CardRead cardRead() {
        return cardRead;
    }

    public MerchandiseDataContainer merchandiseDataContainer() {
        return merchandiseDataContainer;
    }

    public String lastReceiptNumber() {
        return lastReceiptNumber;
    }

    public String additionalHostData() {
        return additionalHostData;
    }

    public String callTMS() {
        return callTMS;
    }

    public String factorySettings() {
        return factorySettings;
    }

    /**
     * Returns the live list, so changes made by the caller change this object.
     */
    public List<String> oamServerApplications() {
        return oamServerApplications;
    }

    public String type() {
        return type;
    }

    public String terminalID() {
        return terminalID;
    }

    public String availableLanguages() {
        return availableLanguages;
    }

    /**
     * Returns the live list that configData() reads.
     */
    public List<ProcessingUnit> processingUnits() {
        return processingUnits;
    }

    public CardCircuitCollection cardCircuitCollection() {
        return cardCircuitCollection;
    }

    public RequestTypes requestTypes() {
        return requestTypes;
    }

    public String merchantEmailAddress() {
        return merchantEmailAddress;
    }

    public String customerEmailAddress() {
        return customerEmailAddress;
    }

    public String voiceReferralAID() {
        return voiceReferralAID;
    }

    /**
     * Has no default, so this stays null unless AdditionalText entries were read or a list was
     * set.
     */
    public List<AdditionalReceiptText> additionalText() {
        return additionalText;
    }

    public String paymentCorrelationId() {
        return paymentCorrelationId;
    }

    public NFCData nfcData() {
        return nfcData;
    }

    public BigDecimal reducedTaxAmount() {
        return reducedTaxAmount;
    }

    public String prepaidCard() {
        return prepaidCard;
    }

    public String serialNumber() {
        return serialNumber;
    }

    public String passwordLevel() {
        return passwordLevel;
    }

    public String passwordCheck() {
        return passwordCheck;
    }

    public Boolean partialApprovalAllowed() {
        return partialApprovalAllowed;
    }

    public Boolean cashbackPossible() {
        return cashbackPossible;
    }

    public ExternalTransaction externalTransaction() {
        return externalTransaction;
    }

    public Boolean merchantReferenceNumber() {
        return merchantReferenceNumber;
    }

    public Boolean sendDigitalReceiptURL() {
        return sendDigitalReceiptURL;
    }

    public String receiptMode() {
        return receiptMode;
    }

    public String audioDevice() {
        return audioDevice;
    }

    public Integer audioVolume() {
        return audioVolume;
    }

    /**
     * Regular Customer
     *
     * @return the regular customer
     */
    public Boolean regularCustomer() {
        return this.regularCustomer;
    }

    public Boolean sendTimedOutForUncertainResult() {
        return sendTimedOutForUncertainResult;
    }

    public AgeVerification ageVerification() {
        return ageVerification;
    }

    public String hashData() {
        return hashData;
    }

    public String text() {
        return text;
    }

    public String cofrtf() {
        return cofrtf;
    }

    public List<String> accounts() {
        return accounts;
    }

    /**
     * Returns the live map, so changes made by the caller show up in later configData() results.
     */
    public Map<String, String> terminalConfigurationData() {
        return terminalConfigurationData;
    }

    public List<String> customerReceipt() {
        return customerReceipt;
    }

    public List<String> merchantReceipt() {
        return merchantReceipt;
    }

    /**
     * Add configuration data
     *
     * @param key   the key
     * @param value the value
     */
    public void addConfigurationData(String key, String value) {
        // A repeated key overwrites the earlier value. This writes into the same map that
        // terminalConfigurationData() returns and configData() hands on.
        this.terminalConfigurationData.put(key, value);
    }

    /**
     * Add customer receipt line
     *
     * @param line the line
     */
    public void addCustomerReceiptLine(String line) {
        // While customerReceipt is null the line is dropped, not kept for later.
        if (this.customerReceipt != null)
            this.customerReceipt.add(line);
    }

    /**
     * Add merchant receipt line
     *
     * @param line the line
     */
    public void addMerchantReceiptLine(String line) {
        // While merchantReceipt is null the line is dropped, not kept for later.
        if (this.merchantReceipt != null)
            this.merchantReceipt.add(line);
    }

    /**
     * Returns an empty ConfigData when there are no processing units, without reading
     * availableLanguages. Otherwise availableLanguages must be non-null, and its entries must be
     * separated by exactly ", ". Each code becomes both language and country: "nl, en" gives
     * Locale("nl", "NL") and Locale("en", "EN"). Capabilities are keyed by unit id in a TreeMap,
     * so they come sorted by id. Two units with the same id make Collectors.toMap
     * throw IllegalStateException. terminalConfigurationData is passed as this object's own map
     * instance.
     */
    public ConfigData configData() {
        if (this.processingUnits == null || this.processingUnits.isEmpty())
            return new ConfigData();
        else

            return new ConfigData(
                    Arrays.stream(this.availableLanguages.split(", ")).map(
                            lang -> new Locale(lang, lang.toUpperCase())
                    ).collect(Collectors.toList()),
                    new TreeMap<>(
                            this.processingUnits.stream().collect(Collectors.toMap(ProcessingUnit::id, ProcessingUnit::capabilities))
                    ),
                    terminalConfigurationData
            );
    }
}
