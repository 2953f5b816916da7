/*
 * Unlike its sibling flows, builds its ServiceRequest per call rather than in the constructor: the
 * superclass gets no request, and menu builds one from the given item path before starting with
 * the delegate.
 */
package eu.elnerex.mapi.opi.de.payment.administration.retrieveTerminalMenuItem;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Opens one item of the terminal's menu, named by its path; the item's menus come as device
 * requests.
 */
public class RetrieveTerminalMenuItemStateMachine extends OPIDEServiceRequestStateMachine {

    public RetrieveTerminalMenuItemStateMachine(final XmlSerializer serializer, final OpiService opiService,
                                                final ExternalTerminal terminal) {
        super(serializer, opiService, terminal, null);
    }

    public void menu(final TerminalDelegate delegate, final String menuItemPath) {
        // The request must be in place before start runs; each call replaces the previous request
        // with one for the new path.
        request = ServiceRequest.retrieveTerminalMenuItem(workstationId, socketMode(terminal), terminal, menuItemPath);
        start(delegate);
    }
}
