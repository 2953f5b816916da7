/*
 * Empty final class with no fields or methods.
 */
package eu.elnerex.mapi.core.payment;

public final class Money$$ExternalSyntheticBackportWithForwarding0 {}
