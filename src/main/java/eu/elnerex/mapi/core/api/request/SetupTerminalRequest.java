/*
 * Pairs a tracking id with a setup URL, built directly, through the builder, or empty through the
 * no-argument constructor. Neither value is parsed or checked: the URL stays a plain String and
 * the tracking id a BigInteger of any size or sign.
 */
package eu.elnerex.mapi.core.api.request;

import java.math.BigInteger;

public class SetupTerminalRequest {

    /**
     * A BigInteger rather than a long, so ids beyond the 64-bit range are held without overflow.
     */
    private BigInteger trackingId;

    private String setupUrl;

    public static SetupTerminalRequestBuilder builder() {
        return new SetupTerminalRequestBuilder();
    }

    /**
     * Both fields stay null, and there are no setters, so nothing in this class fills them later.
     */
    public SetupTerminalRequest() {
    }

    public SetupTerminalRequest(BigInteger trackingId, String setupUrl) {
        this.trackingId = trackingId;
        this.setupUrl = setupUrl;
    }

    public BigInteger trackingId() {
        return this.trackingId;
    }

    public String setupUrl() {
        return this.setupUrl;
    }

    public static class SetupTerminalRequestBuilder {
        private String setupUrl;
        private BigInteger trackingId;

        SetupTerminalRequestBuilder() {
        }

        public SetupTerminalRequest build() {
            return new SetupTerminalRequest(trackingId, setupUrl);
        }

        public SetupTerminalRequestBuilder setupUrl(String setupUrl) {
            this.setupUrl = setupUrl;
            return this;
        }

        public String toString() {
            return "SetupTerminalRequest.SetupTerminalRequestBuilder(trackingId=" + trackingId + ", setupUrl=" + setupUrl + ")";
        }

        public SetupTerminalRequestBuilder trackingId(BigInteger trackingId) {
            this.trackingId = trackingId;
            return this;
        }
    }
}
