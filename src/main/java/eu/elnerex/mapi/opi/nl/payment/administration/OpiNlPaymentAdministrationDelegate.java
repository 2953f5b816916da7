package eu.elnerex.mapi.opi.nl.payment.administration;

import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;

/**
 * The administration delegate of the OPI-NL calls (abort(OpiNlPaymentAdministrationDelegate)).
 */
public interface OpiNlPaymentAdministrationDelegate extends PaymentAdministrationDelegate {
}
