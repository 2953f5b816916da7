/*
 * Carries the inputs of a pre-authorisation: request id, minimum and total amounts, environment,
 * reference number, token purpose and merchant reference. Values reach the constructor either
 * directly or through the nested builder. The builder's setters can be called in any order and
 * overwrite earlier values, and build() passes whatever is set, with null for anything left out.
 * No field is validated here.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;

public class PreAuthorisationRequest {

	private final String requestId;

	private final Money minimumAmount;

	private final Money totalAmount;

	private final Environment environment;

	/**
	 * Boxed Integer, so a request built without a reference number holds null rather than 0.
	 */
	private final Integer referenceNumber;

	private final TokenPurpose tokenPurpose;

	/**
	 * Unlike the other fields this one is not final, though nothing in this class reassigns it
	 * after construction.
	 */
	private String merchantReference;

	/**
	 * minimumAmount and totalAmount share the Money type, so swapping them at a call site compiles
	 * without complaint; the order here is minimum first, then total.
	 */
	public PreAuthorisationRequest(String requestId, Money minimumAmount, Money totalAmount, Environment environment, Integer referenceNumber, TokenPurpose tokenPurpose, String merchantReference) {
		this.requestId = requestId;
		this.minimumAmount = minimumAmount;
		this.totalAmount = totalAmount;
		this.environment = environment;
		this.referenceNumber = referenceNumber;
		this.tokenPurpose = tokenPurpose;
		this.merchantReference = merchantReference;
	}

	public static PreAuthorisationRequestBuilder builder() {
		return new PreAuthorisationRequestBuilder();
	}

	public String requestId() {
		return this.requestId;
	}

	public Money minimumAmount() {
		return this.minimumAmount;
	}

	public Money totalAmount() {
		return this.totalAmount;
	}

	public Environment environment() {
		return this.environment;
	}

	public Integer referenceNumber() {
		return this.referenceNumber;
	}

	public TokenPurpose tokenPurpose() {
		return this.tokenPurpose;
	}

	public String merchantReference() {
		return this.merchantReference;
	}

	public static class PreAuthorisationRequestBuilder {
		private Environment environment;
		private String merchantReference;
		private Money minimumAmount;
		private Integer referenceNumber;
		private String requestId;
		private TokenPurpose tokenPurpose;
		private Money totalAmount;

		PreAuthorisationRequestBuilder() {

		}


		/**
		 * The arguments follow the constructor's order, not the builder's alphabetical field
		 * order; reordering them here would silently swap the two Money values or misplace the
		 * Strings.
		 */
		public PreAuthorisationRequest build() {
			return new PreAuthorisationRequest(requestId, minimumAmount, totalAmount, environment, referenceNumber, tokenPurpose, merchantReference);
		}


		public PreAuthorisationRequestBuilder environment(Environment environment) {
			this.environment = environment;
			return this;
		}


		public PreAuthorisationRequestBuilder merchantReference(String merchantReference) {
			this.merchantReference = merchantReference;
			return this;
		}


		public PreAuthorisationRequestBuilder minimumAmount(Money minimumAmount) {
			this.minimumAmount = minimumAmount;
			return this;
		}


		public PreAuthorisationRequestBuilder referenceNumber(Integer referenceNumber) {
			this.referenceNumber = referenceNumber;
			return this;
		}


		public PreAuthorisationRequestBuilder requestId(String requestId) {
			this.requestId = requestId;
			return this;
		}


		public String toString() {
			return "PreAuthorisationRequest.PreAuthorisationRequestBuilder(requestId=" + this.requestId + ", minimumAmount=" + this.minimumAmount + ", totalAmount=" + this.totalAmount + ", environment=" + this.environment + ", referenceNumber=" + this.referenceNumber + ", tokenPurpose=" + this.tokenPurpose + ", merchantReference=" + this.merchantReference + ")";
		}


		public PreAuthorisationRequestBuilder tokenPurpose(TokenPurpose tokenPurpose) {
			this.tokenPurpose = tokenPurpose;
			return this;
		}


		public PreAuthorisationRequestBuilder totalAmount(Money totalAmount) {
			this.totalAmount = totalAmount;
			return this;
		}
	}
}
