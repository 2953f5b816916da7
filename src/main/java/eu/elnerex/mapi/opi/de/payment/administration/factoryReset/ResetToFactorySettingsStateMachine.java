/*
 * Runs the request built by ServiceRequest.resetToFactorySettings through the shared
 * service-request flow. Unlike FactoryResetStateMachine, the terminal itself is not passed to the
 * factory, only its workstation id and socket mode; factoryReset hands the delegate to start.
 */
package eu.elnerex.mapi.opi.de.payment.administration.factoryReset;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Resets the terminal to its factory settings (FactoryReset request).
 */
public class ResetToFactorySettingsStateMachine extends OPIDEServiceRequestStateMachine {

    public ResetToFactorySettingsStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal) {
        // Arguments to super() cannot touch instance state, so the static workstation() and
        // socketMode() derive both values from the terminal.
        super(serializer, opiService, terminal,
                ServiceRequest.resetToFactorySettings(workstation(terminal), socketMode(terminal)));
    }

    public void factoryReset(final TerminalDelegate delegate) {
        start(delegate);
    }
}
