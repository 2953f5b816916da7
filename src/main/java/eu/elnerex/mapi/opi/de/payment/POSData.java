/*
 * Carries the point-of-sale data of a terminal request for Simple XML: a timestamp, the
 * preselected-card flag, tip and cashback amounts, a merchant reference, and the language code,
 * EAA mode and full-report attributes. An instance comes from the builder, the no-argument
 * constructor plus setters, or the full constructor. Unless a timestamp is given, it is the local
 * time at which the instance is created.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class POSData {

    /**
     * The initializer stamps every instance at construction; the full constructor then overwrites
     * it, with null if it is given null.
     */
    @Element(name = "POSTimeStamp", required = false)
    private String timestamp = defaultTimestamp();
    /**
     * A primitive, so it is never null and is false unless set.
     */
    @Element(name = "UsePreselectedCard", required = false)
    private boolean usePreSelectedCard;
    /**
     * Null means no tip was given; the same holds for the cashback amount.
     */
    @Element(name = "TipAmount", required = false)
    private BigDecimal tipAmount;

    @Element(name = "CashBackAmount", required = false)
    private BigDecimal cashBackAmount;

    @Element(name = "MerchantReference", required = false)
    private String merchantReference;
    @Attribute(name = "LanguageCode", required = false)
    private String languageCode;
    @Attribute(name = "StartEaaMode", required = false)
    private String startEaaMode;
    /**
     * A Boolean object, so null means unset, which is distinct from false.
     */
    @Attribute(name = "FullReport",required = false)
    private Boolean fullReport;

    /**
     * Uses the JVM's default time zone, has seconds precision and carries no zone offset. A new
     * formatter on each call means concurrent callers never share one.
     */
    private static String defaultTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
    public static POSData.POSDataBuilder builder() {
        return new POSData.POSDataBuilder();
    }

    public void setCashBackAmount(final BigDecimal cashBackAmount) {
        this.cashBackAmount = cashBackAmount;
    }

    public void setFullReport(final Boolean fullReport) {
        this.fullReport = fullReport;
    }

    public void setLanguageCode(final String languageCode) {
        this.languageCode = languageCode;
    }

    public void setMerchantReference(final String merchantReference) {
        this.merchantReference = merchantReference;
    }

    public void setStartEaaMode(final String startEaaMode) {
        this.startEaaMode = startEaaMode;
    }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTipAmount(final BigDecimal tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setUsePreSelectedCard(final boolean usePreSelectedCard) {
        this.usePreSelectedCard = usePreSelectedCard;
    }

    /**
     * Takes every value as given, with no checks or defaults.
     */
    public POSData(final String timestamp, final boolean usePreSelectedCard, final BigDecimal tipAmount, final BigDecimal cashBackAmount, final String merchantReference, final String languageCode, final String startEaaMode, final Boolean fullReport) {
        this.timestamp = timestamp;
        this.usePreSelectedCard = usePreSelectedCard;
        this.tipAmount = tipAmount;
        this.cashBackAmount = cashBackAmount;
        this.merchantReference = merchantReference;
        this.languageCode = languageCode;
        this.startEaaMode = startEaaMode;
        this.fullReport = fullReport;
    }

    /**
     * Keeps the current-time stamp from the field initializer.
     */
    public POSData() {
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isUsePreSelectedCard() {
        return usePreSelectedCard;
    }

    public BigDecimal getTipAmount() {
        return tipAmount;
    }

    public BigDecimal getCashBackAmount() {
        return cashBackAmount;
    }

    public String getMerchantReference() {
        return merchantReference;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getStartEaaMode() {
        return startEaaMode;
    }

    public Boolean getFullReport() {
        return fullReport;
    }

    /**
     * Shows only the timestamp and the card flag.
     */
    @Override
    public String toString() {
        return "POSData{" +
                "timestamp=" + timestamp +
                ", usePreselectedCard=" + usePreSelectedCard +
                '}';
    }

    /**
     * timestampSet tells an explicit timestamp, which may even be null, apart from none at all.
     * usePreSelectedCard has a builder method but no other setter flags exist.
     */
    public static class POSDataBuilder {
        private String timestampValue;
        private boolean timestampSet;
        private boolean usePreSelectedCard;
        private BigDecimal tipAmount;
        private BigDecimal cashBackAmount;
        private String merchantReference;
        private String languageCode;
        private String startEaaMode;
        private Boolean fullReport;

        /**
         * Package-private, so code elsewhere starts from POSData.builder().
         */
        POSDataBuilder() {
        }

        /**
         * The default time is taken here, at build, not when the builder was made. For example,
         * builder().tipAmount(x).build() is stamped now, while builder().timestamp(null).build()
         * keeps a null timestamp.
         */
        public POSData build() {
            String timestamp = this.timestampValue;
            if (!this.timestampSet) {
                timestamp = POSData.defaultTimestamp();
            }
            return new POSData(timestamp, usePreSelectedCard, tipAmount, cashBackAmount, merchantReference, languageCode, startEaaMode, fullReport);
        }

        public POSData.POSDataBuilder cashBackAmount(final BigDecimal cashBackAmount) {
            this.cashBackAmount = cashBackAmount;
            return this;
        }

        public POSData.POSDataBuilder fullReport(final Boolean fullReport) {
            this.fullReport = fullReport;
            return this;
        }

        public POSData.POSDataBuilder languageCode(final String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public POSData.POSDataBuilder merchantReference(final String merchantReference) {
            this.merchantReference = merchantReference;
            return this;
        }

        public POSData.POSDataBuilder startEaaMode(final String startEaaMode) {
            this.startEaaMode = startEaaMode;
            return this;
        }

        /**
         * Setting the flag makes build() use this value even when it is null.
         */
        public POSData.POSDataBuilder timestamp(final String timestamp) {
            this.timestampValue = timestamp;
            this.timestampSet = true;
            return this;
        }

        public POSData.POSDataBuilder tipAmount(final BigDecimal tipAmount) {
            this.tipAmount = tipAmount;
            return this;
        }

        @Override
        public String toString() {
            // Shows the raw timestamp value, which is null before timestamp() is called even
            // though build() would fill in the current time.
            return "POSData.POSDataBuilder(timestamp$value=" + this.timestampValue + ", usePreSelectedCard=" + this.usePreSelectedCard + ", tipAmount=" + this.tipAmount + ", cashBackAmount=" + this.cashBackAmount + ", merchantReference=" + this.merchantReference + ", languageCode=" + this.languageCode + ", startEaaMode=" + this.startEaaMode + ", fullReport=" + this.fullReport + ")";
        }

        public POSData.POSDataBuilder usePreSelectedCard(final boolean usePreSelectedCard) {
            this.usePreSelectedCard = usePreSelectedCard;
            return this;
        }
    }
}
