/*
 * Builds the service-menu ServiceRequest from the terminal's workstation and socket mode at
 * construction, and runs it through the inherited flow when serviceMenu is called with a delegate.
 */
package eu.elnerex.mapi.opi.de.payment.administration.serviceMenu;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Opens the terminal's service menu; its menus come as device requests.
 */
public class ServiceMenuStateMachine extends OPIDEServiceRequestStateMachine {

    public ServiceMenuStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal) {
        super(serializer, opiService, terminal,
                ServiceRequest.serviceMenu(workstation(terminal), socketMode(terminal), terminal));
    }

    /**
     * Nothing is sent before this call; the delegate passed here receives the flow's output and
     * result.
     */
    public void serviceMenu(final TerminalDelegate delegate) {
        start(delegate);
    }
}
