/*
 * Identifies a payment by its request id and its paymentSTAN, built directly or through the
 * builder. Either value may be left null, since nothing is checked.
 */
package eu.elnerex.mapi.core.api.request;

public class RecoverPaymentRequest {

	private String paymentRequestId;

	private String paymentSTAN;

	/**
	 * Both parameters are Strings, so the compiler cannot catch them being passed in the wrong
	 * order; the request id comes first.
	 */
	public RecoverPaymentRequest(String paymentRequestId, String paymentSTAN) {
		this.paymentRequestId = paymentRequestId;
		this.paymentSTAN = paymentSTAN;
	}

	public static RecoverPaymentRequestBuilder builder() {
		return new RecoverPaymentRequestBuilder();
	}

	public String paymentRequestId() {
		return this.paymentRequestId;
	}

	public String paymentSTAN() {
		return this.paymentSTAN;
	}

	public static class RecoverPaymentRequestBuilder {
		private String paymentRequestId;
		private String paymentSTAN;

		RecoverPaymentRequestBuilder() {

		}


		/**
		 * Passes the values in constructor order, the request id and then paymentSTAN.
		 */
		public RecoverPaymentRequest build() {
			return new RecoverPaymentRequest(paymentRequestId, paymentSTAN);
		}


		public RecoverPaymentRequestBuilder paymentRequestId(String paymentRequestId) {
			this.paymentRequestId = paymentRequestId;
			return this;
		}


		public RecoverPaymentRequestBuilder paymentSTAN(String paymentSTAN) {
			this.paymentSTAN = paymentSTAN;
			return this;
		}


		public String toString() {
			return "RecoverPaymentRequest.RecoverPaymentRequestBuilder(paymentRequestId=" + paymentRequestId + ", paymentSTAN=" + paymentSTAN + ")";
		}
	}
}
