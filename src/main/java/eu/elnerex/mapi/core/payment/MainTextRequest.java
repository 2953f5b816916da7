package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Main text for the customer display, optionally named by a text id and language.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class MainTextRequest {
    private String text;
    private String textID;
    private String languageCode;
}
