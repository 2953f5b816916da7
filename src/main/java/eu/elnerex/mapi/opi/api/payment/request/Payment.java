package eu.elnerex.mapi.opi.api.payment.request;

/**
 * The payment of the opi API overloads (legacy); it adds nothing to the core payment.
 */
public class Payment extends eu.elnerex.mapi.core.payment.Payment {
}
