/*
 * Holds the point-of-sale data sent with a request. It combines optional XML attributes and
 * elements: a merchant reference, token and approval settings, language, shift number, three
 * printer statuses and a timestamp. The three printer statuses default to AVAILABLE, and the
 * timestamp defaults to the moment the object is created, formatted by a per-thread
 * SimpleDateFormat. Fluent setters return this so calls can be chained. The printer-status getters
 * turn the stored text into PrinterStatusType on each call. posTimeStamp() parses the text back
 * into a Date with the same pattern.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PosData {

    /**
     * The pattern gives 23 characters with millisecond precision and no zone offset. It formats in
     * the JVM default time zone. SimpleDateFormat is not thread-safe, so each thread has its own.
     */
    private static final ThreadLocal<SimpleDateFormat> simpleDateFormat =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"));

    @Element(name = "AcquirerDiscretionaryData", required = false)
    @XmlElement
    private String acquirerDiscretionaryData;

    @Element(name = "Adjustment", required = false)
    @XmlElement
    private Boolean adjustment;

    @Attribute(name = "ApprovalCode", required = false)
    @XmlAttribute
    private String approvalCode;

    @Attribute(name = "FullReport", required = false)
    @XmlAttribute
    private Boolean fullReport;

    @Attribute(name = "IncludeCardTunnel", required = false)
    @XmlAttribute
    private Boolean includeCardTunnel;

    @Attribute(name = "IncludeFlexo", required = false)
    @XmlAttribute
    private Boolean includeFlexo;

    @Attribute(name = "LanguageCode", required = false)
    @XmlAttribute
    private String languageCode;

    @Element(name = "MyCCVShopLocationID", required = false)
    @XmlElement
    private String myCCVShopLocationID;

    @Attribute(name = "RelatedRequestType", required = false)
    @XmlAttribute
    private String relatedRequestType;

    @Attribute(name = "RequestListOfOpenPreAuthorisations", required = false)
    @XmlAttribute
    private Boolean requestListOfOpenPreAuthorisations;

    @Attribute(name = "RequestToken", required = false)
    @XmlAttribute
    private Boolean requestToken;

    @Attribute(name = "RequestTransactionInformation", required = false)
    @XmlAttribute
    private Boolean requestTransactionInformation;

    @Element(name = "ShiftNumber", required = false)
    @XmlElement
    private String shiftNumber;

    @Attribute(name = "StartEaaMode", required = false)
    @XmlAttribute
    private String startEaaMode;

    /**
     * Because the field is a primitive, it cannot be absent: it starts as false, and
     * supportOfPartialApproval() returns false unless it has been set.
     */
    @Element(name = "SupportOfPartialApproval", required = false)
    @XmlElement
    private boolean supportOfPartialApproval;

    @Attribute(name = "Token", required = false)
    @XmlAttribute
    private String token;

    /**
     * Starts as the AVAILABLE text so a status is present by default. The journal printer and
     * e-journal fields below follow the same rule.
     */
    @Element(name = "PrinterStatus", required = false)
    @XmlElement
    private String printerStatus = PrinterStatusType.AVAILABLE.value();

    @Element(name = "JournalPrinterStatus", required = false)
    @XmlElement
    private String journalPrinterStatus = PrinterStatusType.AVAILABLE.value();

    @Element(name = "E-JournalStatus", required = false)
    @XmlElement
    private String eJournalStatus = PrinterStatusType.AVAILABLE.value();

    /**
     * Captured once, when the object is created, in the JVM default time zone. It does not change
     * unless posTimeStamp(String) replaces it.
     */
    @Element(name = "POSTimeStamp", required = false)
    @XmlElement
    private String posTimeStamp = simpleDateFormat.get().format(new Date());

    @Element(name = "MerchantReference", required = false)
    @XmlElement
    private String merchantReference;

    /**
     * Each fluent setter assigns one field and returns this. Passing null to a wrapper-typed
     * setter clears that value.
     */
    public PosData acquirerDiscretionaryData(String acquirerDiscretionaryData) {
        this.acquirerDiscretionaryData = acquirerDiscretionaryData;
        return this;
    }

    public PosData adjustment(Boolean adjustment) {
        this.adjustment = adjustment;
        return this;
    }

    public PosData approvalCode(String approvalCode) {
        this.approvalCode = approvalCode;
        return this;
    }

    public PosData eJournalStatus(String eJournalStatus) {
        this.eJournalStatus = eJournalStatus;
        return this;
    }

    public PosData fullReport(Boolean fullReport) {
        this.fullReport = fullReport;
        return this;
    }

    public PosData includeCardTunnel(Boolean includeCardTunnel) {
        this.includeCardTunnel = includeCardTunnel;
        return this;
    }

    public PosData includeFlexo(Boolean includeFlexo) {
        this.includeFlexo = includeFlexo;
        return this;
    }

    public PosData journalPrinterStatus(String journalPrinterStatus) {
        this.journalPrinterStatus = journalPrinterStatus;
        return this;
    }

    public PosData languageCode(String languageCode) {
        this.languageCode = languageCode;
        return this;
    }

    public PosData merchantReference(String merchantReference) {
        this.merchantReference = merchantReference;
        return this;
    }

    public PosData myCCVShopLocationID(String myCCVShopLocationID) {
        this.myCCVShopLocationID = myCCVShopLocationID;
        return this;
    }

    /**
     * Any text is accepted here. posTimeStamp() fails later with ParseException if the text does
     * not fit the yyyy-MM-dd'T'HH:mm:ss.SSS pattern.
     */
    public PosData posTimeStamp(String posTimeStamp) {
        this.posTimeStamp = posTimeStamp;
        return this;
    }

    public PosData printerStatus(String printerStatus) {
        this.printerStatus = printerStatus;
        return this;
    }

    public PosData relatedRequestType(String relatedRequestType) {
        this.relatedRequestType = relatedRequestType;
        return this;
    }

    public PosData requestListOfOpenPreAuthorisations(Boolean requestListOfOpenPreAuthorisations) {
        this.requestListOfOpenPreAuthorisations = requestListOfOpenPreAuthorisations;
        return this;
    }

    public PosData requestToken(Boolean requestToken) {
        this.requestToken = requestToken;
        return this;
    }

    public PosData requestTransactionInformation(Boolean requestTransactionInformation) {
        this.requestTransactionInformation = requestTransactionInformation;
        return this;
    }

    public PosData shiftNumber(String shiftNumber) {
        this.shiftNumber = shiftNumber;
        return this;
    }

    public PosData startEaaMode(String startEaaMode) {
        this.startEaaMode = startEaaMode;
        return this;
    }

    public PosData supportOfPartialApproval(boolean supportOfPartialApproval) {
        this.supportOfPartialApproval = supportOfPartialApproval;
        return this;
    }

    public PosData token(String token) {
        this.token = token;
        return this;
    }

    public String merchantReference() {
        return merchantReference;
    }

    /**
     * The field initializers run here, so a new instance already has the three AVAILABLE statuses
     * and the current timestamp.
     */
    public PosData()
    { }

    public String acquirerDiscretionaryData() {
        return acquirerDiscretionaryData;
    }

    public String myCCVShopLocationID() {
        return myCCVShopLocationID;
    }

    public String approvalCode() {
        return approvalCode;
    }

    public String token() {
        return token;
    }

    public String relatedRequestType() {
        return relatedRequestType;
    }

    public String shiftNumber() {
        return shiftNumber;
    }

    public Boolean adjustment() {
        return adjustment;
    }

    public String languageCode() {
        return languageCode;
    }

    public String startEaaMode() {
        return startEaaMode;
    }

    /**
     * Returns false both when the value was never set and when it was set to false.
     */
    public boolean supportOfPartialApproval() {
        return supportOfPartialApproval;
    }

    public Boolean requestTransactionInformation() {
        return requestTransactionInformation;
    }

    public Boolean includeFlexo() {
        return includeFlexo;
    }

    public Boolean includeCardTunnel() {
        return includeCardTunnel;
    }

    public Boolean requestListOfOpenPreAuthorisations() {
        return requestListOfOpenPreAuthorisations;
    }

    public Boolean requestToken() {
        return requestToken;
    }

    public Boolean fullReport() {
        return fullReport;
    }

    /**
     * The this() call runs first, so the defaults are in place before the merchant reference is
     * stored.
     */
    public PosData(final String merchantReference) {
        this();
        this.merchantReference = merchantReference;
    }

    public Date posTimeStamp() throws ParseException {
        // Parses with the calling thread's formatter in the JVM default time zone, so text written
        // under another zone is read as local time. SimpleDateFormat is lenient by default, so
        // out-of-range fields roll over instead of failing.
        return simpleDateFormat.get().parse(posTimeStamp);
    }

    public PrinterStatusType printerStatus() {
        // get() throws NoSuchElementException when the stored text matches no PrinterStatusType.
        // The two getters that follow behave the same way.
        return PrinterStatusType.findByValue(printerStatus).get();
    }

    public PrinterStatusType journalPrinterStatus() {
        return PrinterStatusType.findByValue(journalPrinterStatus).get();
    }

    public PrinterStatusType eJournalStatus() {
        return PrinterStatusType.findByValue(eJournalStatus).get();
    }
}
