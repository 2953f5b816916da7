package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Sub text for the customer display.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class DisplayTextRequest {
    private String text;
}
