/*
 * Runs a password-check service request through the shared service-request flow. The request is
 * built in the constructor from the terminal's workstation id and socket mode, and checkPassword
 * hands the delegate to start, which sends it and reports the answer.
 */
package eu.elnerex.mapi.opi.de.payment.administration.checkPassword;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Has the terminal check the password of the terminal's password level.
 */
public class CheckPasswordStateMachine extends OPIDEServiceRequestStateMachine {

    public CheckPasswordStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal) {
        // Arguments to super() cannot touch instance state, so the static workstation() and
        // socketMode() derive both values from the terminal.
        super(serializer, opiService, terminal,
                ServiceRequest.checkPassword(workstation(terminal), socketMode(terminal), terminal));
    }

    public void checkPassword(final TerminalDelegate delegate) {
        start(delegate);
    }
}
