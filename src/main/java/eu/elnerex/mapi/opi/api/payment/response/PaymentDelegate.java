package eu.elnerex.mapi.opi.api.payment.response;

import eu.elnerex.mapi.opi.api.payment.OpiPaymentApi;

/**
 * The payment delegate of the opi API overloads.
 */
public interface PaymentDelegate extends OpiPaymentApi.PaymentDelegate {
}
