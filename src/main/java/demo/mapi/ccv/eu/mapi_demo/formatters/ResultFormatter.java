/*
 * Declares one callback that prints a payment administration result in formatted form.
 */
package demo.mapi.ccv.eu.mapi_demo.formatters;

import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;

public interface ResultFormatter<T> {
    void printFormatted(PaymentAdministrationResult paymentAdministrationResult);
}
