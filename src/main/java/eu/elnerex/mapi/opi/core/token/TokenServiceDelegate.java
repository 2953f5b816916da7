package eu.elnerex.mapi.opi.core.token;

import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;

/**
 * A TokenDelegate that also wants the opi results. The flows send these next to the core
 * onTokenSuccess / onError calls, so both are no-ops unless overridden.
 */
public interface TokenServiceDelegate extends TokenDelegate {

    default void onTokenSuccess(TokenResult result) {
    }

    default void onTokenError(TokenResult result) {
    }
}
