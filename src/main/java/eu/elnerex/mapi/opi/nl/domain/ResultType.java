/*
 * Two kinds of result: PAYMENT and ADMINISTRATION.
 */
package eu.elnerex.mapi.opi.nl.domain;

public enum ResultType {
    PAYMENT,
    ADMINISTRATION
}
