/*
 * Pairs a tracking token with a pre-authorisation reference request; both are set through the
 * constructor and read back through accessors named after the fields.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;

import lombok.ToString;

@ToString(callSuper = true)
public class OpenPreAuthorisation {
    TrackingToken trackingToken;
    PreAuthReferenceRequest preAuthReference;

    /**
     * Arguments are stored exactly as given, with no null check, so a null argument comes back as
     * null from its accessor.
     */
    public OpenPreAuthorisation(TrackingToken trackingToken, PreAuthReferenceRequest preAuthReference) {
        this.trackingToken = trackingToken;
        this.preAuthReference = preAuthReference;
    }

    public TrackingToken trackingToken() {
        return this.trackingToken;
    }

    public PreAuthReferenceRequest preAuthReference() {
        return this.preAuthReference;
    }
}
