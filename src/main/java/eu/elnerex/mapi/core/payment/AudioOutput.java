/*
 * Holds the text lines, output device target and language code for audio output, with fluent
 * accessors and equals, hashCode and toString generated by Lombok.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.terminal.LanguageCode;

import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(fluent = true)
public class AudioOutput {
    private final List<TextLine> textLines;
    private final String outDeviceTarget;
    private final LanguageCode languageCode;

    public AudioOutput(List<TextLine> textLines, String outDeviceTarget, LanguageCode languageCode) {
        // A null list becomes an empty list, so textLines() never returns null.
        this.textLines = textLines == null ? Collections.emptyList() : textLines;
        this.outDeviceTarget = outDeviceTarget;
        this.languageCode = languageCode;
    }
}
