/*
 * Holds a token string together with the purpose it was issued for, and can be built with the
 * builder or either constructor.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.api.request.TokenPurpose;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@ToString
public class TrackingToken {
    TokenPurpose tokenPurpose;
    String token;

    /**
     * Lombok also generates getTokenPurpose() and getToken(), which read the same two fields.
     */
    public TokenPurpose tokenPurpose() {
        return this.tokenPurpose;
    }

    public String token() {
        return this.token;
    }
}
