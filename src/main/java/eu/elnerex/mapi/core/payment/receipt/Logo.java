package eu.elnerex.mapi.core.payment.receipt;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Logo printed on a receipt, with the bitmap as the terminal sent it.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class Logo {
    private String name;
    private String bitmapData;
    private String bitmapHash;
}
