/*
 * Runs an initialisation service request through the shared service-request flow. The constructor
 * builds the request from the terminal's workstation id, socket mode and the terminal, and
 * initialize hands the delegate to start, which sends it and reports the answer.
 */
package eu.elnerex.mapi.opi.de.payment.administration.initialisation;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Initialises the terminal with its host; the terminal may print an initialisation ticket.
 */
public class InitialisationStateMachine extends OPIDEServiceRequestStateMachine {

    public InitialisationStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal) {
        // Arguments to super() cannot touch instance state, so the static workstation() and
        // socketMode() derive both values from the terminal.
        super(serializer, opiService, terminal,
                ServiceRequest.initialisation(workstation(terminal), socketMode(terminal), terminal));
    }

    public void initialize(final TerminalDelegate delegate) {
        start(delegate);
    }
}
