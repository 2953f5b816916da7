/*
 * Builds the login ServiceRequest from the terminal's workstation and socket mode at construction;
 * status starts the inherited flow with the caller's delegate, which receives the answer.
 */
package eu.elnerex.mapi.opi.de.payment.administration.status;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Logs the POS in at the terminal; the answer carries the password level.
 */
public class LoginStateMachine extends OPIDEServiceRequestStateMachine {

    public LoginStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal) {
        super(serializer, opiService, terminal,
                ServiceRequest.login(workstation(terminal), socketMode(terminal), terminal));
    }

    /**
     * This call only starts the login request that was built in the constructor.
     */
    public void status(final TerminalDelegate delegate) {
        start(delegate);
    }
}
