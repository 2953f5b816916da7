/*
 * Maps four optional card interface flags to XML elements; Lombok's builder fills them, and the
 * no-argument constructor serves the XML reader.
 */
package eu.elnerex.mapi.core.api.response.result.privateData;

import org.simpleframework.xml.Element;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The card interfaces a card read may use; every element is optional.
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CardRead {
    /**
     * Each flag is Boolean rather than boolean, so it can stay null, and with required false its
     * element may be absent.
     */
    @Element(name = "Chip", required = false)
    private Boolean chip;

    @Element(name = "MagneticStripe", required = false)
    private Boolean magneticStripe;

    @Element(name = "Contactless", required = false)
    private Boolean contactless;

    @Element(name = "ReadMifareUID", required = false)
    private Boolean readMifareUID;
}
