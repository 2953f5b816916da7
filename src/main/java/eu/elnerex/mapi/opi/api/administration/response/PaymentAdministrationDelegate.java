package eu.elnerex.mapi.opi.api.administration.response;

/**
 * The administration delegate of the opi API overloads.
 */
public interface PaymentAdministrationDelegate extends eu.elnerex.mapi.opi.PaymentAdministrationDelegate {
}
