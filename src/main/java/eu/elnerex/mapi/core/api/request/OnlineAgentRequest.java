/*
 * Holds an application id plus display, tunnel and Flexo sub-requests as one immutable value, made
 * either directly or through the nested builder. The builder's setters can be called in any order
 * and any number of times, each overwriting the last value, and build() hands the current values
 * to the constructor. Nothing is checked, so any part that was never set arrives as null.
 */
package eu.elnerex.mapi.core.api.request;

public class OnlineAgentRequest {

    private final String applicationId;

    private final DisplayRequest displayRequest;

    private final TunnelRequest tunnelRequest;

    private final Flexo flexoRequest;

    /**
     * The parameter order is display, tunnel, Flexo, which differs from the builder's field order,
     * so callers of this constructor must follow this signature and not the builder's layout.
     */
    public OnlineAgentRequest(String applicationId, DisplayRequest displayRequest, TunnelRequest tunnelRequest, Flexo flexoRequest) {
        this.applicationId = applicationId;
        this.displayRequest = displayRequest;
        this.tunnelRequest = tunnelRequest;
        this.flexoRequest = flexoRequest;
    }

    public static OnlineAgentRequestBuilder builder() {
        return new OnlineAgentRequestBuilder();
    }

    public String applicationId() {
        return this.applicationId;
    }

    public DisplayRequest displayRequest() {
        return this.displayRequest;
    }

    public TunnelRequest tunnelRequest() {
        return this.tunnelRequest;
    }

    public Flexo flexoRequest() {
        return this.flexoRequest;
    }

    /**
     * Each build() call creates a new request from the builder's current references, so later
     * setter calls do not change requests already built and one builder can produce several
     * requests.
     */
    public static class OnlineAgentRequestBuilder {
        private String applicationId;
        private DisplayRequest displayRequest;
        private Flexo flexoRequest;
        private TunnelRequest tunnelRequest;

        OnlineAgentRequestBuilder() {
        }

        public OnlineAgentRequestBuilder applicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public OnlineAgentRequest build() {
            return new OnlineAgentRequest(applicationId, displayRequest, tunnelRequest, flexoRequest);
        }

        public OnlineAgentRequestBuilder displayRequest(DisplayRequest displayRequest) {
            this.displayRequest = displayRequest;
            return this;
        }

        public OnlineAgentRequestBuilder flexoRequest(Flexo flexoRequest) {
            this.flexoRequest = flexoRequest;
            return this;
        }

        public String toString() {
            return "OnlineAgentRequest.OnlineAgentRequestBuilder(applicationId=" + applicationId + ", displayRequest=" + displayRequest + ", tunnelRequest=" + tunnelRequest + ", flexoRequest=" + flexoRequest + ")";
        }

        public OnlineAgentRequestBuilder tunnelRequest(TunnelRequest tunnelRequest) {
            this.tunnelRequest = tunnelRequest;
            return this;
        }
    }
}
