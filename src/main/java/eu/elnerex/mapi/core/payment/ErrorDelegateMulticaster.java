/*
 * Fans one error out to several delegates, so a flow that reports to a single ErrorDelegate
 * reaches them all; both overloads walk the same array.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;

/**
 * Passes every error to each of the given delegates in order. Null delegates are skipped.
 */
public class ErrorDelegateMulticaster implements ErrorDelegate {

    /**
     * Kept as passed in, not copied; with no arguments it is empty and errors go nowhere.
     */
    private final ErrorDelegate[] delegates;

    public ErrorDelegateMulticaster(ErrorDelegate... delegates) {
        this.delegates = delegates;
    }

    @Override
    public void onError(Error error) {
        for (ErrorDelegate delegate : delegates) {
            if (delegate != null) {
                delegate.onError(error);
            }
        }
    }

    @Override
    public void onError(MAPIError error) {
        for (ErrorDelegate delegate : delegates) {
            if (delegate != null) {
                delegate.onError(error);
            }
        }
    }
}
