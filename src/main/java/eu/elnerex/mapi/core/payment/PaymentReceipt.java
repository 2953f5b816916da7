package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.payment.receipt.Barcode;
import eu.elnerex.mapi.core.payment.receipt.Logo;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A receipt to print: its formatted lines, and optionally a logo and a barcode.
 * printingRequired is false unless the terminal asked for a printed copy.
 */
@Builder
@Getter
@Accessors(fluent = true)
@ToString
public class PaymentReceipt {
    private List<TextLine> formattedTextLines;
    private Logo logo;
    private Barcode barcode;
    private boolean printingRequired;
}
