package eu.elnerex.mapi.opi.core.token;

import lombok.experimental.SuperBuilder;

/**
 * The token result of the opi token flows, handed to a TokenServiceDelegate.
 */
@SuperBuilder
public class TokenResult extends eu.elnerex.mapi.core.api.response.result.TokenResult {
}
