/*
 * Administration calls on an external terminal, each reporting its outcome through a delegate.
 * Five take the opi.api.administration.response delegate and four take the older
 * eu.elnerex.mapi.opi one, so status and reprintLastTicket exist in both forms.
 */
package eu.elnerex.mapi.opi.api.administration;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;

/**
 * The terminal operations with the older opi delegate types.
 */
public interface OpiAdministrationApi {

    void status(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

    void repeatLastMessage(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

    void reprintLastTicket(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

    void reconciliationWithClosure(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

    void initialisation(ExternalTerminal terminal, PaymentAdministrationDelegate delegate);

    /**
     * From here on the parameter is the older, fully qualified type. The response delegate extends
     * it, so passing a response delegate to status or reprintLastTicket binds to the more specific
     * overload above.
     */
    void repeatLastPaymentResult(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate);

    void reprintLastTicket(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate);

    void startup(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate);

    void status(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate);
}
