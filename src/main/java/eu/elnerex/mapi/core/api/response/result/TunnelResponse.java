/*
 * Carries the reply to a tunnelled card command: the card slot used, the response text and the
 * card status.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.api.response.CardSlotNo;
import eu.elnerex.mapi.core.api.response.CardStatus;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * There are no setters, so fields are set only through the builder or the all-arguments
 * constructor; the no-argument constructor leaves all three null.
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class TunnelResponse {
    private CardSlotNo cardSlotNo;
    private String response;
    private CardStatus cardStatus;

    public CardSlotNo cardSlotNo() {
        return this.cardSlotNo;
    }

    public String response() {
        return this.response;
    }

    public CardStatus cardStatus() {
        return this.cardStatus;
    }
}
