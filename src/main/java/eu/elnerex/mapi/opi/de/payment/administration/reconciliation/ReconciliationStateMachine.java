/*
 * Builds a reconciliation ServiceRequest for the given ReconciliationType once, at construction,
 * together with the terminal's workstation and socket mode. reconciliate only starts the inherited
 * flow with the caller's delegate, so the type cannot change after construction.
 */
package eu.elnerex.mapi.opi.de.payment.administration.reconciliation;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * A period closing, partial closing or transaction overview; the totals come back in the response.
 */
public class ReconciliationStateMachine extends OPIDEServiceRequestStateMachine {

    public ReconciliationStateMachine(final XmlSerializer serializer, final OpiService opiService, final ReconciliationType type, final ExternalTerminal terminal) {
        super(serializer, opiService, terminal,
                ServiceRequest.reconciliation(workstation(terminal), socketMode(terminal), terminal, type));
    }

    /**
     * The totals reach the caller through this delegate.
     */
    public void reconciliate(final TerminalDelegate delegate) {
        start(delegate);
    }
}
