/*
 * Immutable carrier for a card detection request: all seven fields are final and set only by the
 * constructor. The nested builder gathers values through chained setters, and build passes them in
 * the constructor's parameter order. Reference fields never set stay null, and the two flags stay
 * false. Each build call makes a new request from the builder's current state, so one builder can
 * produce several requests, and later setter calls do not affect requests already built.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;

public class CardDetectionRequest {
    private final String requestId;
    private final TokenPurpose tokenPurpose;
    private final Money amount;
    /**
     * Primitive flags: a request cannot tell "not given" apart from false, since both read as
     * false.
     */
    private final boolean includeFlexo;
    private final boolean includeCardTunnel;
    private final Environment environment;
    private final TokenItem tokenItem;

    /**
     * The two boolean parameters sit next to each other, so swapping includeFlexo and
     * includeCardTunnel in a caller or in build would still compile but invert both options.
     */
    public CardDetectionRequest(String requestId,
                                TokenPurpose tokenPurpose,
                                Money amount,
                                boolean includeFlexo,
                                boolean includeCardTunnel,
                                Environment environment,
                                TokenItem tokenItem) {
        this.requestId = requestId;
        this.tokenPurpose = tokenPurpose;
        this.amount = amount;
        this.includeFlexo = includeFlexo;
        this.includeCardTunnel = includeCardTunnel;
        this.environment = environment;
        this.tokenItem = tokenItem;
    }

    public static CardDetectionRequestBuilder builder() {
        return new CardDetectionRequestBuilder();
    }

	public String requestId() {
		return requestId;
	}

	public TokenPurpose tokenPurpose() {
		return tokenPurpose;
	}

	public Money amount() {
		return amount;
	}

	public boolean includeFlexo() {
		return includeFlexo;
	}

	public boolean includeCardTunnel() {
		return includeCardTunnel;
	}

	public Environment environment() {
		return environment;
	}

	public TokenItem tokenItem() {
		return tokenItem;
	}

	/**
	 * Fields are declared in a different order from the constructor parameters; build maps them by
	 * name, so a new field must be added to both the constructor call and the toString text.
	 */
	public static class CardDetectionRequestBuilder {
		private String requestId;
		private Money amount;
		private boolean includeFlexo;
		private boolean includeCardTunnel;
		private Environment environment;
		private TokenItem tokenItem;
		private TokenPurpose tokenPurpose;

		/**
		 * Package-private, so code outside this package obtains a builder only through builder().
		 */
		CardDetectionRequestBuilder() {}

		/**
		 * No field is validated: a missing requestId, amount or environment passes through as
		 * null.
		 */
		public CardDetectionRequest build() { return new CardDetectionRequest(requestId, tokenPurpose, amount, includeFlexo, includeCardTunnel, environment, tokenItem); }

		public CardDetectionRequestBuilder amount(Money amount) {
			this.amount = amount;
			return this;
		}

		public CardDetectionRequestBuilder environment(Environment environment) {
			this.environment = environment;
			return this;
		}

		public CardDetectionRequestBuilder includeCardTunnel(boolean includeCardTunnel) {
			this.includeCardTunnel = includeCardTunnel;
			return this;
		}

		public CardDetectionRequestBuilder includeFlexo(boolean includeFlexo) {
			this.includeFlexo = includeFlexo;
			return this;
		}

		public CardDetectionRequestBuilder requestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		@Override
		public String toString() {
			// Reports the builder's pending values, including nulls and false flags not yet set.
			return "CardDetectionRequest.CardDetectionRequestBuilder(requestId=" + this.requestId + ", tokenPurpose=" + this.tokenPurpose + ", amount=" + this.amount + ", includeFlexo=" + this.includeFlexo + ", includeCardTunnel=" + this.includeCardTunnel + ", environment=" + this.environment + ", tokenItem=" + this.tokenItem + ")";
		}

		public CardDetectionRequestBuilder tokenItem(TokenItem tokenItem) {
			this.tokenItem = tokenItem;
			return this;
		}

		public CardDetectionRequestBuilder tokenPurpose(TokenPurpose tokenPurpose) {
			this.tokenPurpose = tokenPurpose;
			return this;
		}
	}
}
