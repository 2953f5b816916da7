/*
 * Request built around four final values fixed at construction: request id, total amount,
 * environment and pre-authorisation reference. It also holds four optional non-final parts: German
 * Eichrecht data, eReceipt additional texts, a cancellation reason code and a merchant reference.
 * A four-argument constructor leaves the optional parts null; the full constructor sets all eight,
 * and the builder always uses the full one. The fluent setters on the instance can only change the
 * optional parts, since the final fields cannot be reassigned after construction. No value is
 * validated or copied.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.GermanEichrecht;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;

import java.util.List;

public class FinancialAdviceRequest {

	/**
	 * Id of this request
	 */
	private final String requestId;

	/**
	 * Final, so the amount cannot change after construction; only a new request can carry a
	 * different amount.
	 */
	private final Money totalAmount;

	private final Environment environment;

	private final PreAuthReferenceRequest preAuthReferenceRequest;

	/**
	 * Non-final, unlike the four fields above, so the fluent setters below can fill it after
	 * construction.
	 */
	private GermanEichrecht germanEichrecht;

	/**
	 * Stored as the caller's list; null when neither the full constructor nor a setter provided
	 * it.
	 */
	private List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList;

	private FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode;

	private String merchantReference;

	/**
	 * Changes this instance and returns it, so calls chain: new FinancialAdviceRequest(id, amount,
	 * env, ref).merchantReference("m") is the same object with only merchantReference filled.
	 */
	public FinancialAdviceRequest eReceiptAdditionalTextRequestList(
			List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList) {
		this.eReceiptAdditionalTextRequestList = eReceiptAdditionalTextRequestList;
		return this;
	}

	public FinancialAdviceRequest financialAdviceCancellationReasonCode(
			FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode) {
		this.financialAdviceCancellationReasonCode = financialAdviceCancellationReasonCode;
		return this;
	}

	public FinancialAdviceRequest germanEichrecht(GermanEichrecht germanEichrecht) {
		this.germanEichrecht = germanEichrecht;
		return this;
	}

	public FinancialAdviceRequest merchantReference(String merchantReference) {
		this.merchantReference = merchantReference;
		return this;
	}

	/**
	 * Both requestId and merchantReference are Strings, at the first and last positions; swapping
	 * them in a call would still compile.
	 */
	public FinancialAdviceRequest(String requestId, Money totalAmount, Environment environment,
			PreAuthReferenceRequest preAuthReferenceRequest, GermanEichrecht germanEichrecht,
			List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList,
			FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode, String merchantReference) {
		this.requestId = requestId;
		this.totalAmount = totalAmount;
		this.environment = environment;
		this.preAuthReferenceRequest = preAuthReferenceRequest;
		this.germanEichrecht = germanEichrecht;
		this.eReceiptAdditionalTextRequestList = eReceiptAdditionalTextRequestList;
		this.financialAdviceCancellationReasonCode = financialAdviceCancellationReasonCode;
		this.merchantReference = merchantReference;
	}

	/**
	 * Sets only the four final fields; the optional parts start as null and can be filled by the
	 * fluent setters.
	 */
	public FinancialAdviceRequest(String requestId, Money totalAmount, Environment environment,
			PreAuthReferenceRequest preAuthReferenceRequest) {
		this.requestId = requestId;
		this.totalAmount = totalAmount;
		this.environment = environment;
		this.preAuthReferenceRequest = preAuthReferenceRequest;
	}

	/**
	 * Unlike the instance setters, the builder can set every field, including the final ones.
	 */
	public static FinancialAdviceRequestBuilder builder() {
		return new FinancialAdviceRequestBuilder();
	}

	public String requestId() {
		return requestId;
	}

	public Money totalAmount() {
		return totalAmount;
	}

	public Environment environment() {
		return environment;
	}

	public PreAuthReferenceRequest preAuthReferenceRequest() {
		return preAuthReferenceRequest;
	}

	public GermanEichrecht germanEichrecht() {
		return germanEichrecht;
	}

	public List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList() {
		return eReceiptAdditionalTextRequestList;
	}

	public FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode() {
		return financialAdviceCancellationReasonCode;
	}

	public String merchantReference() {
		return merchantReference;
	}

	/**
	 * Fields are declared alphabetically, while build passes them in constructor order, so both
	 * must be kept in step when a field is added.
	 */
	public static class FinancialAdviceRequestBuilder {
		private List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList;
		private Environment environment;
		private FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode;
		private GermanEichrecht germanEichrecht;
		private String merchantReference;
		private PreAuthReferenceRequest preAuthReferenceRequest;
		private String requestId;
		private Money totalAmount;

		FinancialAdviceRequestBuilder() {
		}

		/**
		 * Always uses the full constructor, so optional fields never set on the builder end up
		 * null, the same result as the four-argument constructor.
		 */
		public FinancialAdviceRequest build() {
			return new FinancialAdviceRequest(requestId, totalAmount, environment, preAuthReferenceRequest,
					germanEichrecht, eReceiptAdditionalTextRequestList, financialAdviceCancellationReasonCode,
					merchantReference);
		}

		public FinancialAdviceRequestBuilder eReceiptAdditionalTextRequestList(
				List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList) {
			this.eReceiptAdditionalTextRequestList = eReceiptAdditionalTextRequestList;
			return this;
		}

		public FinancialAdviceRequestBuilder environment(Environment environment) {
			this.environment = environment;
			return this;
		}

		public FinancialAdviceRequestBuilder financialAdviceCancellationReasonCode(
				FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode) {
			this.financialAdviceCancellationReasonCode = financialAdviceCancellationReasonCode;
			return this;
		}

		public FinancialAdviceRequestBuilder germanEichrecht(GermanEichrecht germanEichrecht) {
			this.germanEichrecht = germanEichrecht;
			return this;
		}

		public FinancialAdviceRequestBuilder merchantReference(String merchantReference) {
			this.merchantReference = merchantReference;
			return this;
		}

		public FinancialAdviceRequestBuilder preAuthReferenceRequest(PreAuthReferenceRequest preAuthReferenceRequest) {
			this.preAuthReferenceRequest = preAuthReferenceRequest;
			return this;
		}

		public FinancialAdviceRequestBuilder requestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		@Override
		public String toString() {
			// Lists every pending builder value, nulls included.
			return "FinancialAdviceRequest.FinancialAdviceRequestBuilder(requestId=" + this.requestId
					+ ", totalAmount=" + this.totalAmount + ", environment=" + this.environment
					+ ", preAuthReferenceRequest=" + this.preAuthReferenceRequest + ", germanEichrecht="
					+ this.germanEichrecht + ", eReceiptAdditionalTextRequestList="
					+ this.eReceiptAdditionalTextRequestList + ", financialAdviceCancellationReasonCode="
					+ this.financialAdviceCancellationReasonCode + ", merchantReference=" + this.merchantReference
					+ ")";
		}

		/**
		 * No check is made; a null amount passes straight into the built request.
		 */
		public FinancialAdviceRequestBuilder totalAmount(Money totalAmount) {
			this.totalAmount = totalAmount;
			return this;
		}
	}

}
