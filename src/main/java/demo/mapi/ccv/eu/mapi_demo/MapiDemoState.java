/*
 * Holds the demo's editable settings separately for each OPI dialect, along with the currently
 * selected dialect label. There are three ProtocolState records, and each starts from the same
 * defaults except for its ports. Every getter and setter takes a dialect string and goes through
 * selectState, so writes for one dialect never change another's values. The selected label is
 * stored on its own: none of the accessors consult it, and the dialect is always passed in
 * explicitly.
 */
package demo.mapi.ccv.eu.mapi_demo;

public class MapiDemoState {

    /**
     * These defaults become the initial EAA fields of every ProtocolState; setters can later
     * replace them per dialect.
     */
    public static final String DEFAULT_EAA_START_MODE = "Standard";

    public static final String DEFAULT_EAA_AUDIO_DEVICE = "Terminal";

    public static final int DEFAULT_EAA_AUDIO_VOLUME = 100;

    /**
     * Holds the mutable settings for one dialect, with package-visible fields that code in this
     * package can read or assign directly. Fields without an initializer, such as the identifiers,
     * cofrtf and location id, start as null until a setter fills them.
     */
    class ProtocolState {
        String cofrtf;
        String transactionId;
        String receiptNumber;
        String previousPaymentId;
        Integer referenceNumber;
        /**
         * This is a Boolean rather than a boolean, so it can hold null; isSingleSocket reads null
         * as true, which matches this default.
         */
        Boolean singleSocket = true;
        /**
         * Amounts are kept as text, for example "9.99", and nothing in this class parses or
         * validates them.
         */
        String amount = "9.99";
        String unAttendedAmount = "9.99";
        String unAttendedMinimumAmount = "2.00";
        String unAttendedTotalAmount = "50.00";
        String hostname = "127.0.0.1";
        String unAttendedHostname = "127.0.0.1";
        String currency = "EUR";
        String terminalMode = "Attended terminal";
        String deliveryBoxResult = "DeliveryBox Success";
        /**
         * The constructor fills both ports for each dialect, so they are non-null until a caller
         * stores null.
         */
        String port;
        String compatibilityPort;
        String myCCVShopLocationId;
        boolean restApi = false;
        String eaaStartMode = DEFAULT_EAA_START_MODE;
        String eaaAudioDevice = DEFAULT_EAA_AUDIO_DEVICE;
        Integer eaaAudioVolume = DEFAULT_EAA_AUDIO_VOLUME;
    }

    /**
     * Starts as "OPI-DE" and is only read and written through the two selectedOpiProtocol methods.
     */
    String selectedOpiProtocol;

    /**
     * The references are final, so each dialect keeps the same record for the object's lifetime
     * while its contents change.
     */
    final ProtocolState opiNl;
    final ProtocolState opiDe;
    final ProtocolState opiCh;

    /**
     * NL and CH both get ports 4100 and 4102, while DE gets 30002 and 30007; every other field
     * comes from the ProtocolState initializers.
     */
    public MapiDemoState() {
        selectedOpiProtocol = "OPI-DE";
        opiNl = new ProtocolState();
        opiDe = new ProtocolState();
        opiCh = new ProtocolState();
        opiNl.port = "4100";
        opiNl.compatibilityPort = "4102";
        opiDe.port = "30002";
        opiDe.compatibilityPort = "30007";
        opiCh.port = "4100";
        opiCh.compatibilityPort = "4102";
    }

    /**
     * Like every accessor below, this resolves the dialect through selectState, so a mistyped
     * label such as "OPI-de" silently reads or writes the NL record.
     */
    public String getTransactionId(String dialect) {
        return selectState(dialect).transactionId;
    }

    public void setTransactionId(String dialect, String transactionId) {
        selectState(dialect).transactionId = transactionId;
    }

    public String getReceiptNumber(String dialect) {
        return selectState(dialect).receiptNumber;
    }

    public void setReceiptNumber(String dialect, String receiptNumber) {
        selectState(dialect).receiptNumber = receiptNumber;
    }

    public Integer getReferenceNumber(String dialect) {
        return selectState(dialect).referenceNumber;
    }

    public void setReferenceNumber(String dialect, Integer referenceNumber) {
        selectState(dialect).referenceNumber = referenceNumber;
    }

    public void setCOFRTF(String dialect, String cofrtf) {
        selectState(dialect).cofrtf = cofrtf;
    }

    public String getAmount(String dialect) {
        return selectState(dialect).amount;
    }

    public void setAmount(String dialect, String amount) {
        selectState(dialect).amount = amount;
    }

    public String getHostname(String dialect) {
        return selectState(dialect).hostname;
    }

    public void setHostname(String dialect, String hostname) {
        selectState(dialect).hostname = hostname;
    }

    public String getUnAttendedHostname(String dialect) {
        return selectState(dialect).unAttendedHostname;
    }

    public void setUnAttendedHostname(String dialect, String unAttendedHostname) {
        selectState(dialect).unAttendedHostname = unAttendedHostname;
    }

    public String getUnAttendedAmount(String dialect) {
        return selectState(dialect).unAttendedAmount;
    }

    public String getCOFRTF(String dialect) {
        return selectState(dialect).cofrtf;
    }

    public void setUnAttendedAmount(String dialect, String unAttendedAmount) {
        selectState(dialect).unAttendedAmount = unAttendedAmount;
    }

    public String getUnAttendedMinimumAmount(String dialect) {
        return selectState(dialect).unAttendedMinimumAmount;
    }

    public void setUnAttendedMinimumAmount(String dialect, String unAttendedMinimumAmount) {
        selectState(dialect).unAttendedMinimumAmount = unAttendedMinimumAmount;
    }

    public String getUnAttendedTotalAmount(String dialect) {
        return selectState(dialect).unAttendedTotalAmount;
    }

    public void setUnAttendedTotalAmount(String dialect, String unAttendedTotalAmount) {
        selectState(dialect).unAttendedTotalAmount = unAttendedTotalAmount;
    }

    public String getTerminalMode(String dialect) {
        return selectState(dialect).terminalMode;
    }

    public void setTerminalMode(String dialect, String terminalMode) {
        selectState(dialect).terminalMode = terminalMode;
    }

    public void setDeliveryBoxResult(String dialect, String deliveryBoxResult) {
        selectState(dialect).deliveryBoxResult = deliveryBoxResult;
    }

    public String getDeliveryBoxResult(String dialect) {
        return selectState(dialect).deliveryBoxResult;
    }

    public String getPort(String dialect) {
        return selectState(dialect).port;
    }

    public void setPort(String dialect, String port) {
        selectState(dialect).port = port;
    }

    public String getCompatibilityPort(String dialect) {
        return selectState(dialect).compatibilityPort;
    }

    public void setCompatibilityPort(String dialect, String compatibilityPort) {
        selectState(dialect).compatibilityPort = compatibilityPort;
    }

    /**
     * Unboxing a null Boolean directly would throw NullPointerException, so null is mapped to true
     * first.
     */
    public boolean isSingleSocket(String dialect) {
        var singleSocket = selectState(dialect).singleSocket;
        return singleSocket == null ? true : singleSocket;
    }

    /**
     * Only true or false can arrive here, so this setter never stores null.
     */
    public void setSingleSocket(String dialect, boolean singleSocket) {
        selectState(dialect).singleSocket = singleSocket;
    }

    public void setCurrency(String dialect, String currency) {
        selectState(dialect).currency = currency;
    }

    public String getCurrency(String dialect) {
        return selectState(dialect).currency;
    }

    /**
     * This getter and the setter below share a name and differ only in their parameters.
     */
    public String selectedOpiProtocol() {
        return selectedOpiProtocol;
    }

    public void selectedOpiProtocol(String selectedOpiProtocol) {
        this.selectedOpiProtocol = selectedOpiProtocol;
    }

    public void setPreviousPaymentId(String dialect, String previousPaymentId) {
        selectState(dialect).previousPaymentId = previousPaymentId;
    }

    public String getPreviousPaymentId(String dialect) {
        return selectState(dialect).previousPaymentId;
    }

    public void setRestApi(String dialect, boolean restApi) {
        selectState(dialect).restApi = restApi;
    }

    /**
     * Returns false for a dialect until setRestApi stores true.
     */
    public boolean getRestApi(String dialect) {
        return selectState(dialect).restApi;
    }

    public void setMyCCVShopLocationId(String dialect, String myCCVShopLocationId) {
        selectState(dialect).myCCVShopLocationId = myCCVShopLocationId;
    }

    public String getMyCCVShopLocationId(String dialect) {
        return selectState(dialect).myCCVShopLocationId;
    }

    public String getEaaStartMode(String dialect) {
        return selectState(dialect).eaaStartMode;
    }

    public void setEaaStartMode(String dialect, String eaaStartMode) {
        selectState(dialect).eaaStartMode = eaaStartMode;
    }

    public String getEaaAudioDevice(String dialect) {
        return selectState(dialect).eaaAudioDevice;
    }

    public void setEaaAudioDevice(String dialect, String eaaAudioDevice) {
        selectState(dialect).eaaAudioDevice = eaaAudioDevice;
    }

    /**
     * May return null if null was stored, because the setter checks neither null nor the range.
     */
    public Integer getEaaAudioVolume(String dialect) {
        return selectState(dialect).eaaAudioVolume;
    }

    public void setEaaAudioVolume(String dialect, Integer eaaAudioVolume) {
        selectState(dialect).eaaAudioVolume = eaaAudioVolume;
    }

    /**
     * Matches exact, case-sensitive labels: "OPI-DE" and "OPI-CH" get their own records, and any
     * other string falls through to opiNl. A null dialect makes the string switch throw
     * NullPointerException. The live record is returned, so changes made through it are seen by
     * every accessor.
     */
    public ProtocolState selectState(String dialect) {
        return switch (dialect) {
            case "OPI-DE" -> opiDe;
            case "OPI-CH" -> opiCh;
            default -> opiNl;
        };
    }
}
