/*
 * Builds, once at construction, an online-agent ServiceRequest from the terminal's workstation and
 * socket mode, the command request and the agent that should receive it. onlineAgent then hands
 * the caller's delegate to the inherited start, which runs that fixed request, so each instance
 * carries exactly one command.
 */
package eu.elnerex.mapi.opi.de.payment.administration.onlineAgent;

import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Hands a terminal command to one of the terminal's online agents (e.g. tax free).
 */
public class TerminalCommandStateMachine extends OPIDEServiceRequestStateMachine {

    public TerminalCommandStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal,
                                       final TerminalCommandRequest terminalCommandRequest, final Agent agent) {
        super(serializer, opiService, terminal,
                ServiceRequest.onlineAgent(workstation(terminal), socketMode(terminal), terminal, terminalCommandRequest, agent));
    }

    /**
     * Results and errors of the command go to this delegate.
     */
    public void onlineAgent(final TerminalDelegate delegate) {
        start(delegate);
    }
}
