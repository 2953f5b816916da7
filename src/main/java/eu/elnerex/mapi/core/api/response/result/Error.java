/*
 * Pairs a MAPIError with an optional Result; the one-argument constructor leaves result null,
 * which toString prints as "result=null", and fluent Lombok accessors read or replace either
 * field.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Result;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(fluent = true)
public class Error {
    private MAPIError mapiError;
    private Result result;

    public Error(MAPIError mapiError) {
        this.mapiError = mapiError;
    }

    public Error(MAPIError mapiError, Result result) {
        this.mapiError = mapiError;
        this.result = result;
    }

    @Override
    public String toString() {
        return "Error(result=" + result() + ", mapiError=" + mapiError() + ")";
    }
}
