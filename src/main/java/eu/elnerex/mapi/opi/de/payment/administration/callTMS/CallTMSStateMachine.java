/*
 * Runs a call-TMS service request through the shared service-request flow. The constructor builds
 * the request once from the terminal and the caller's TMS parameter, and callTMS hands the
 * delegate to start, which connects, sends the request and reports the answer.
 */
package eu.elnerex.mapi.opi.de.payment.administration.callTMS;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Asks the terminal to call its terminal management system with the given parameter.
 */
public class CallTMSStateMachine extends OPIDEServiceRequestStateMachine {

    public CallTMSStateMachine(final XmlSerializer serializer, final OpiService opiService, final String tmsParameter, final ExternalTerminal terminal) {
        // Arguments to super() cannot touch instance state, so the static workstation() and
        // socketMode() derive both values from the terminal.
        super(serializer, opiService, terminal,
                ServiceRequest.callTMS(workstation(terminal), socketMode(terminal), terminal, tmsParameter));
    }

    public void callTMS(final TerminalDelegate delegate) {
        start(delegate);
    }
}
