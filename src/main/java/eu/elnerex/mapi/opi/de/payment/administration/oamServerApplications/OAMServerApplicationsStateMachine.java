/*
 * Runs an OAM server applications service request through the shared service-request flow. The
 * constructor builds the request from the terminal, and oamServerApplications hands the delegate
 * to start; the list arrives through the response's PrivateData block.
 */
package eu.elnerex.mapi.opi.de.payment.administration.oamServerApplications;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Asks the terminal for the list of its OAM server applications.
 */
public class OAMServerApplicationsStateMachine extends OPIDEServiceRequestStateMachine {

    public OAMServerApplicationsStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal) {
        // Arguments to super() cannot touch instance state, so the static workstation() and
        // socketMode() derive both values from the terminal.
        super(serializer, opiService, terminal,
                ServiceRequest.oamServerApplications(workstation(terminal), socketMode(terminal), terminal));
    }

    public void oamServerApplications(final TerminalDelegate delegate) {
        start(delegate);
    }
}
