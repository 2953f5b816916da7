/*
 * Carries three request values: a list of card circuits, one state value and a list of
 * circuit-name strings. They can be set through the all-arguments constructor, through the nested
 * builder, whose build passes its three fields straight to that constructor, or by chaining the
 * fluent setters on an existing instance. Nothing is checked or copied, so the stored lists are
 * the caller's own list objects, and later changes to them show through the accessors.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.CardCircuitStateType;

import java.util.List;

public class CardCircuitCollectionRequest {


    /**
     * List of card circuits to apply this state to
     */
    private List<CardCircuit> cardCircuits = null;

    private CardCircuitStateType cardCircuitState;

    /**
     * Card Circuit &amp; BIN like &amp;#39;visa&amp;#39; or &amp;#39;amex&amp;#39;
     */
    private List<String> cardCircuitCollection = null;

    /**
     * These fluent setters change this instance and return it rather than a copy, so any holder of
     * the request sees the new value.
     */
    public CardCircuitCollectionRequest cardCircuitCollection(List<String> cardCircuitCollection) {
        this.cardCircuitCollection = cardCircuitCollection;
        return this;
    }

    public CardCircuitCollectionRequest cardCircuitState(CardCircuitStateType cardCircuitState) {
        this.cardCircuitState = cardCircuitState;
        return this;
    }

    public CardCircuitCollectionRequest cardCircuits(List<CardCircuit> cardCircuits) {
        this.cardCircuits = cardCircuits;
        return this;
    }

    /**
     * As the only constructor, it is also what the builder calls; there is no no-argument form, so
     * every instance gets all three values, possibly null.
     */
    public CardCircuitCollectionRequest(List<CardCircuit> cardCircuits, CardCircuitStateType cardCircuitState, List<String> cardCircuitCollection) {
        this.cardCircuits = cardCircuits;
        this.cardCircuitState = cardCircuitState;
        this.cardCircuitCollection = cardCircuitCollection;
    }

    public static CardCircuitCollectionRequestBuilder builder() {
        return new CardCircuitCollectionRequestBuilder();
    }

	public List<CardCircuit> cardCircuits() {
		return cardCircuits;
	}

	public CardCircuitStateType cardCircuitState() {
		return cardCircuitState;
	}

	public List<String> cardCircuitCollection() {
		return cardCircuitCollection;
	}

	/**
	 * Any field not set before build stays null in the resulting request.
	 */
	public static class CardCircuitCollectionRequestBuilder {
		private List<String> cardCircuitCollection;
		private CardCircuitStateType cardCircuitState;
		private List<CardCircuit> cardCircuits;

		/**
		 * Package-private, so code outside this package gets a builder only through builder().
		 */
		CardCircuitCollectionRequestBuilder() {}

		public CardCircuitCollectionRequest build() { return new CardCircuitCollectionRequest(cardCircuits, cardCircuitState, cardCircuitCollection); }

		public CardCircuitCollectionRequestBuilder cardCircuitCollection(List<String> cardCircuitCollection) {
			this.cardCircuitCollection = cardCircuitCollection;
			return this;
		}

		public CardCircuitCollectionRequestBuilder cardCircuitState(CardCircuitStateType cardCircuitState) {
			this.cardCircuitState = cardCircuitState;
			return this;
		}

		public CardCircuitCollectionRequestBuilder cardCircuits(List<CardCircuit> cardCircuits) {
			this.cardCircuits = cardCircuits;
			return this;
		}

		@Override
		public String toString() {
			// Prints the builder's current state, not that of a built request.
			return "CardCircuitCollectionRequest.CardCircuitCollectionRequestBuilder(cardCircuits=" + this.cardCircuits + ", cardCircuitState=" + this.cardCircuitState + ", cardCircuitCollection=" + this.cardCircuitCollection + ")";
		}
	}


}
