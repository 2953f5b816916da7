/*
 * Passes displayStartMenu straight to the OPI-NL administration singleton; unlike the OPI-DE
 * service, no dialect check runs and no error is reported here.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService;

/**
 * The calls only OPI-NL has.
 */
public class OpiNLService {

    public void displayStartMenu(ExternalTerminal terminal, TerminalDelegate delegate) {
        PaymentAdministrationService.instance().displayStartMenu(terminal, delegate);
    }
}
