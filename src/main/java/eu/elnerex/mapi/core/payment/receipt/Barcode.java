package eu.elnerex.mapi.core.payment.receipt;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Barcode printed on a receipt, with the bitmap as the terminal sent it.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class Barcode {
    private String barcodeType;
    private String barcodeNr;
    private String bitmapData;
    private String bitmapHash;
}
