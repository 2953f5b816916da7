/*
 * Tells whether a card is present in a slot or not.
 */
package eu.elnerex.mapi.core.api.response;

public enum CardStatus {
    PRESENT,
    NOT_PRESENT
}
