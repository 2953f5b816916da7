package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;

/**
 * Receives the errors of a flow. Callers report each error in both forms, first the bare
 * MAPIError, then wrapped in an Error; only the Error form must be handled.
 */
public interface ErrorDelegate {

    void onError(Error error);

    default void onError(MAPIError error) {
    }
}
