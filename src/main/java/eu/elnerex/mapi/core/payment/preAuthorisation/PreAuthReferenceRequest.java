package eu.elnerex.mapi.core.payment.preAuthorisation;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Reference of an open pre-authorisation, as the terminal returned it; a financial advice sends
 * it back to settle that pre-authorisation.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class PreAuthReferenceRequest {
    private String version;
    private String authReference;
}
