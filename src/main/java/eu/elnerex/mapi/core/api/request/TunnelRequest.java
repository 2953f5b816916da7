/*
 * Pairs a card slot number with a command String as one immutable value, made directly or through
 * the builder. The command is stored as given, with no parsing, length check or null check.
 * build() passes the builder's latest values in constructor order, slot then command.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.api.response.CardSlotNo;

public class TunnelRequest {

	private final CardSlotNo cardSlotNo;

	private final String command;

	public TunnelRequest(CardSlotNo cardSlotNo, String command) {
		this.cardSlotNo = cardSlotNo;
		this.command = command;
	}

	public static TunnelRequestBuilder builder() {
		return new TunnelRequestBuilder();
	}

	public CardSlotNo cardSlotNo() {
		return this.cardSlotNo;
	}

	public String command() {
		return this.command;
	}

	public static class TunnelRequestBuilder {
		private CardSlotNo cardSlotNo;
		private String command;

		TunnelRequestBuilder() {

		}


		/**
		 * Each call creates a new request, so one builder can produce several, and later setter
		 * calls leave earlier results unchanged.
		 */
		public TunnelRequest build() {
			return new TunnelRequest(cardSlotNo, command);
		}


		public TunnelRequestBuilder cardSlotNo(CardSlotNo cardSlotNo) {
			this.cardSlotNo = cardSlotNo;
			return this;
		}


		public TunnelRequestBuilder command(String command) {
			this.command = command;
			return this;
		}


		public String toString() {
			return "TunnelRequest.TunnelRequestBuilder(cardSlotNo=" + this.cardSlotNo + ", command=" + this.command + ")";
		}
	}
}
