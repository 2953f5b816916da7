/*
 * Builds the startup ServiceRequest from the terminal's workstation and socket mode once, at
 * construction; startup runs it through the inherited flow with the caller's delegate, which
 * receives its outcome.
 */
package eu.elnerex.mapi.opi.de.payment.administration.startup;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Tells the terminal that the POS has started (Administration, type=Startup).
 */
public class StartUpStateMachine extends OPIDEServiceRequestStateMachine {

    public StartUpStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal) {
        super(serializer, opiService, terminal,
                ServiceRequest.startup(workstation(terminal), socketMode(terminal), terminal));
    }

    /**
     * Nothing is sent before this call; constructing the machine only prepares the request.
     */
    public void startup(final TerminalDelegate delegate) {
        start(delegate);
    }
}
