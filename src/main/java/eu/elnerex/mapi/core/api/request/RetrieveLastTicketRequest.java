/*
 * Wraps a single paymentSTAN value, created through the one-argument constructor, the builder, or
 * the no-argument constructor.
 */
package eu.elnerex.mapi.core.api.request;

public class RetrieveLastTicketRequest {

    private String paymentSTAN;

    public RetrieveLastTicketRequest(String paymentSTAN) {
        this.paymentSTAN = paymentSTAN;
    }

    public static RetrieveLastTicketRequestBuilder builder() {
        return new RetrieveLastTicketRequestBuilder();
    }

    /**
     * Leaves paymentSTAN null, and because the class has no setter, nothing in this class can fill
     * the field later.
     */
    public RetrieveLastTicketRequest() {

    }

    public String paymentSTAN() {
        return this.paymentSTAN;
    }

    public static class RetrieveLastTicketRequestBuilder {
        private String paymentSTAN;

        RetrieveLastTicketRequestBuilder() {
        }

        public RetrieveLastTicketRequest build() {
            return new RetrieveLastTicketRequest(paymentSTAN);
        }

        public RetrieveLastTicketRequestBuilder paymentSTAN(final String paymentSTAN) {
            this.paymentSTAN = paymentSTAN;
            return this;
        }

        public String toString() {
            return "RetrieveLastTicketRequest.RetrieveLastTicketRequestBuilder(paymentSTAN=" + paymentSTAN + ")";
        }
    }
}
