/*
 * Runs an ELME version-info service request through the shared service-request flow. The
 * constructor builds the request from the terminal, and elmeVersionInfo hands the delegate to
 * start; the versions arrive through the response's ElmeVersionInfo list.
 */
package eu.elnerex.mapi.opi.de.payment.administration.elmeVersionInfo;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Asks the terminal for the versions of its ELME software.
 */
public class ElmeVersionInfoStateMachine extends OPIDEServiceRequestStateMachine {

    public ElmeVersionInfoStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal) {
        // Arguments to super() cannot touch instance state, so the static workstation() and
        // socketMode() derive both values from the terminal.
        super(serializer, opiService, terminal,
                ServiceRequest.elmeVersionInfo(workstation(terminal), socketMode(terminal), terminal));
    }

    public void elmeVersionInfo(final TerminalDelegate delegate) {
        start(delegate);
    }
}
