/*
 * Prepares one terminal or administration operation at construction and runs it when
 * terminalOperation is called. The constructor chosen decides how the ServiceRequest is built:
 * either from a RequestType or from a TerminalAdministrationOperationType, each with the
 * terminal's workstation and socket mode. Both paths share the inherited flow afterwards.
 */
package eu.elnerex.mapi.opi.de.payment.administration.terminalOperation;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * A terminal operation named by its request type (diagnosis, ticket reprint of the period
 * closing), or an administration operation named by its PrivateData type (config data).
 */
public class TerminalOperationStateMachine extends OPIDEServiceRequestStateMachine {

    /**
     * Request-type operations, e.g. RequestType.TICKET_REPRINT as used by
     * RetrieveLastTicketStateMachine.
     */
    public TerminalOperationStateMachine(final XmlSerializer serializer, final OpiService opiService,
                                         final ExternalTerminal terminal, final RequestType requestType) {
        super(serializer, opiService, terminal,
                ServiceRequest.terminalOperation(workstation(terminal), socketMode(terminal), terminal, requestType));
    }

    /**
     * Operations identified by a TerminalAdministrationOperationType go through their own
     * ServiceRequest builder.
     */
    public TerminalOperationStateMachine(final XmlSerializer serializer, final OpiService opiService,
                                         final ExternalTerminal terminal, final TerminalAdministrationOperationType type) {
        super(serializer, opiService, terminal,
                ServiceRequest.terminalAdministrationOperation(workstation(terminal), socketMode(terminal), terminal, type));
    }

    /**
     * The delegate receives the result of whichever request the constructor built.
     */
    public void terminalOperation(final TerminalDelegate delegate) {
        start(delegate);
    }
}
