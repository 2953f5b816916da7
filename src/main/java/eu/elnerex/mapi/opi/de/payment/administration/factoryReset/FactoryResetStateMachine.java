/*
 * Runs the factory-reset request built by ServiceRequest.factoryReset through the shared
 * service-request flow. The constructor builds it from the terminal's workstation id, socket mode
 * and the terminal itself, and factoryReset hands the delegate to start.
 */
package eu.elnerex.mapi.opi.de.payment.administration.factoryReset;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * The older factory reset: an Administration request asking for the factory settings.
 */
public class FactoryResetStateMachine extends OPIDEServiceRequestStateMachine {

    public FactoryResetStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal) {
        // Arguments to super() cannot touch instance state, so the static workstation() and
        // socketMode() derive both values from the terminal.
        super(serializer, opiService, terminal,
                ServiceRequest.factoryReset(workstation(terminal), socketMode(terminal), terminal));
    }

    public void factoryReset(final TerminalDelegate delegate) {
        start(delegate);
    }
}
