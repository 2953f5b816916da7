package eu.elnerex.mapi.core;

/**
 * How the cardholder and the payment were authenticated. No flow fills it yet.
 */
public class PaymentAuthenticationDetails {
}
