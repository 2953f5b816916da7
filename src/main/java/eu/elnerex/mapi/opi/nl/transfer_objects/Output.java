/*
 * Describes one output instruction: where to send it, how many copies to make, the ticket kind,
 * the result, and optional content such as text lines, display texts, a receipt URL, logos and
 * barcodes. Scalar settings are stored as strings and turned back into enums or numbers when the
 * getters are called. The builder accepts typed values and turns them into those strings. The
 * builder and the getters share one convention: a customer receipt is represented by a missing
 * TicketType.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.DisplayText;
import eu.elnerex.mapi.opi.core.MainText;
import eu.elnerex.mapi.opi.core.util.UsefulMethods;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

public class Output {

    @Attribute(name = "OutDeviceTarget", required = false)
    @XmlAttribute
    private String outDeviceTarget;

    /**
     * Stored as text so it maps straight onto an attribute. The builder writes it through
     * String.valueOf, and receiptCopies() parses it back.
     */
    @Attribute(name = "ReceiptCopies", required = false)
    @XmlAttribute
    private String receiptCopies;

    /**
     * Left null for customer receipts. The ticketType() getter then falls back to
     * CUSTOMER_RECEIPT.
     */
    @Attribute(name = "TicketType", required = false)
    @XmlAttribute
    private String ticketType;

    @Attribute(name = "OutResult", required = false)
    @XmlAttribute
    private String outResult;

    @Attribute(name = "LanguageCode", required = false)
    @XmlAttribute
    private String languageCode;

    /**
     * With inline set, each line appears as a TextLine element directly inside Output, with no
     * wrapping list element.
     */
    @ElementList(entry = "TextLine", inline = true, required = false)
    @XmlElement
    private List<TextLine> textLines;

    @Element(name = "MainText", required = false)
    @XmlElement
    private MainText mainText;

    @Element(name = "SubText", required = false)
    @XmlElement
    private DisplayText subText;

    @Element(name = "E-ReceiptUrl", required = false)
    @XmlElement
    private EReceipt eReceipt;

    @Element(name = "Logo", required = false)
    @XmlElement
    private String logo;

    @Element(name = "LogoBitmap", required = false)
    @XmlElement
    private LogoBitmap logoBitmap;

    @Element(name = "BarcodeBitmap", required = false)
    @XmlElement
    private BarcodeBitmap barcodeBitmap;

    @Element(name = "BarCode", required = false)
    @XmlElement
    private BarCode barCode;

    public static OutputBuilder builder() {
        return new OutputBuilder();
    }

    /**
     * The builder calls this constructor with every field, in the order that build passes them.
     */
    public Output(String outDeviceTarget, String receiptCopies, String ticketType, String outResult, String languageCode, List<TextLine> textLines, MainText mainText, DisplayText subText, EReceipt eReceipt, String logo, LogoBitmap logoBitmap, BarcodeBitmap barcodeBitmap, BarCode barCode) {
        this.outDeviceTarget = outDeviceTarget;
        this.receiptCopies = receiptCopies;
        this.ticketType = ticketType;
        this.outResult = outResult;
        this.languageCode = languageCode;
        this.textLines = textLines;
        this.mainText = mainText;
        this.subText = subText;
        this.eReceipt = eReceipt;
        this.logo = logo;
        this.logoBitmap = logoBitmap;
        this.barcodeBitmap = barcodeBitmap;
        this.barCode = barCode;
    }

    private Output() {}

    private Output(String outDeviceTarget, String receiptCopies, String ticketType, String outResult, String languageCode, List<TextLine> textLines, MainText mainText, DisplayText subText, EReceipt eReceipt) {
        this.outDeviceTarget = outDeviceTarget;
        this.receiptCopies = receiptCopies;
        this.ticketType = ticketType;
        this.outResult = outResult;
        this.languageCode = languageCode;
        this.textLines = textLines;
        this.mainText = mainText;
        this.subText = subText;
        this.eReceipt = eReceipt;
    }

    public OutDeviceTargetType outDeviceTarget() {
        // Throws NoSuchElementException when the attribute is missing or its text matches no
        // OutDeviceTargetType, because get() is called on the empty Optional.
        return OutDeviceTargetType.findByValue(this.outDeviceTarget).get();
    }

    public int receiptCopies() {
        // Returns -1 when UsefulMethods.notAnEmptyString rejects the text. Otherwise the text is
        // parsed, so "2" gives 2, while non-numeric text throws NumberFormatException.
        return UsefulMethods.notAnEmptyString(receiptCopies) ? Integer.parseInt(receiptCopies) : -1;
    }

    public TicketType ticketType() {
        // A missing or unknown TicketType falls back to CUSTOMER_RECEIPT instead of throwing. This
        // pairs with the builder, which never writes that value.
        return TicketType.findByValue(this.ticketType).orElse(TicketType.CUSTOMER_RECEIPT);
    }

    public OutResultType outResult() {
        // Unlike ticketType(), there is no default here: an absent or unknown OutResult makes
        // get() throw NoSuchElementException.
        return OutResultType.findByValue(outResult).get();
    }

    public String languageCode() {
        return languageCode;
    }

    public List<TextLine> textLines() {
        // The list passes through UsefulMethods.unmodifiableList before it is returned.
        return UsefulMethods.unmodifiableList(this.textLines);
    }

    public MainText mainText() {
        return mainText;
    }

    public DisplayText subText() {
        return subText;
    }

    public EReceipt eReceipt() {
        return eReceipt;
    }

    public LogoBitmap logoBitmap() {
        return logoBitmap;
    }

    public BarcodeBitmap barcodeBitmap() {
        return barcodeBitmap;
    }

    public BarCode barCode() {
        return barCode;
    }

    /**
     * Collects typed values, converts them to the stored string forms, and hands all thirteen
     * fields to the public constructor when build is called.
     */
    public static class OutputBuilder {
        private BarCode barCode;
        private BarcodeBitmap barcodeBitmap;
        private EReceipt eReceipt;
        private String languageCode;
        private String logo;
        private LogoBitmap logoBitmap;
        private MainText mainText;
        private String outDeviceTarget;
        private String outResult;
        private String receiptCopies;
        private DisplayText subText;
        private List<TextLine> textLines;
        private String ticketType;

        OutputBuilder() {
        }

        public OutputBuilder barCode(final BarCode barCode) {
            this.barCode = barCode;
            return this;
        }

        public OutputBuilder barcodeBitmap(final BarcodeBitmap barcodeBitmap) {
            this.barcodeBitmap = barcodeBitmap;
            return this;
        }

        public Output build() {
            return new Output(this.outDeviceTarget, this.receiptCopies, this.ticketType, this.outResult, this.languageCode, this.textLines, this.mainText, this.subText, this.eReceipt, this.logo, this.logoBitmap, this.barcodeBitmap, this.barCode);
        }

        public OutputBuilder eReceipt(final EReceipt eReceipt) {
            this.eReceipt = eReceipt;
            return this;
        }

        public OutputBuilder languageCode(final String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public OutputBuilder logo(final String logo) {
            this.logo = logo;
            return this;
        }

        public OutputBuilder logoBitmap(final LogoBitmap logoBitmap) {
            this.logoBitmap = logoBitmap;
            return this;
        }

        public OutputBuilder mainText(final MainText mainText) {
            this.mainText = mainText;
            return this;
        }

        public OutputBuilder subText(final DisplayText subText) {
            this.subText = subText;
            return this;
        }

        public String toString() {
            return "Output.OutputBuilder(outDeviceTarget=" + this.outDeviceTarget + ", receiptCopies=" + this.receiptCopies + ", ticketType=" + this.ticketType + ", outResult=" + this.outResult + ", languageCode=" + this.languageCode + ", textLines=" + this.textLines + ", mainText=" + this.mainText + ", subText=" + this.subText + ", eReceipt=" + this.eReceipt + ", logo=" + this.logo + ", logoBitmap=" + this.logoBitmap + ", barcodeBitmap=" + this.barcodeBitmap + ", barCode=" + this.barCode + ")";
        }

        public OutputBuilder outDeviceTarget(final OutDeviceTargetType outDeviceTarget) {
            // The enum is stored as its XML text, for example PRINTER becomes "Printer". A null
            // argument throws NullPointerException.
            this.outDeviceTarget = outDeviceTarget.value();
            return this;
        }

        public OutputBuilder receiptCopies(final int receiptCopies) {
            // For example, 2 is stored as "2". Any int is accepted, including 0 and negative
            // numbers.
            this.receiptCopies = String.valueOf(receiptCopies);
            return this;
        }

        public OutputBuilder ticketType(TicketType ticketType) {
            // CUSTOMER_RECEIPT is not stored, so the attribute stays absent and reads back through
            // the getter's default. Passing CUSTOMER_RECEIPT after another type leaves the earlier
            // value in place. A null argument reaches value() and throws NullPointerException.
            if (ticketType != TicketType.CUSTOMER_RECEIPT)
                this.ticketType = ticketType.value();
            return this;
        }

        public OutputBuilder outResult(OutResultType outResult) {
            // The enum is stored as its XML text. A null argument throws NullPointerException.
            this.outResult = outResult.value();
            return this;
        }

        public OutputBuilder textLines(String[] textLines) {
            // Each call replaces any list built earlier. Each string becomes one TextLine, in
            // array order, and a null array throws NullPointerException when the loop reads it.
            this.textLines = new ArrayList<>();
            for (String line : textLines)
                this.textLines.add(new TextLine(line));
            return this;
        }
    }
}
