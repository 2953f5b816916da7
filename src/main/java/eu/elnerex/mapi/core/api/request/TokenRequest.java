/*
 * Pairs a TokenPurpose with a Money amount as one immutable value, built directly or through the
 * builder. The builder keeps its setters' latest values, and build() passes them in constructor
 * order, purpose then amount. An unset value stays null, and nothing is checked.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;

public class TokenRequest {

	/**
	 * Held as the enum type, unlike TokenItem, which keeps the purpose as a String.
	 */
	private final TokenPurpose tokenPurpose;

	private final Money amount;

	public TokenRequest(TokenPurpose tokenPurpose, Money amount) {
		this.tokenPurpose = tokenPurpose;
		this.amount = amount;
	}

	public static TokenRequestBuilder builder() {
		return new TokenRequestBuilder();
	}

	public TokenPurpose tokenPurpose() {
		return this.tokenPurpose;
	}

	public Money amount() {
		return this.amount;
	}

	public static class TokenRequestBuilder {
		private Money amount;
		private TokenPurpose tokenPurpose;

		TokenRequestBuilder() {

		}


		public TokenRequestBuilder amount(Money amount) {
			this.amount = amount;
			return this;
		}


		public TokenRequest build() {
			return new TokenRequest(tokenPurpose, amount);
		}


		public String toString() {
			return "TokenRequest.TokenRequestBuilder(tokenPurpose=" + this.tokenPurpose + ", amount=" + this.amount + ")";
		}


		public TokenRequestBuilder tokenPurpose(TokenPurpose tokenPurpose) {
			this.tokenPurpose = tokenPurpose;
			return this;
		}
	}
}
