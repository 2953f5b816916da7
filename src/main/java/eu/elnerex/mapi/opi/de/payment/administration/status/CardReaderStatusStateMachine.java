/*
 * Drives a status query through its own states: cardReaderStatus stores the delegate and enters
 * CONNECT_TO_TERMINAL, then runState connects, sends the query, and chooses success or failure
 * from the service response's OverallResult. Device requests that arrive meanwhile are handled by
 * the inherited device-request states before the switch is reached. Each outcome path ends in
 * FINALISING, which closes the connection.
 */
package eu.elnerex.mapi.opi.de.payment.administration.status;

import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.CardReaderResult;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;

/**
 * Asks the terminal for the state of its card reader (StatusQuery) on a connection of its own.
 */
public class CardReaderStatusStateMachine extends OpiStateMachine {

    /**
     * Set by cardReaderStatus before the first state runs; every outcome state reports to it.
     */
    private CardReaderStatusDelegate delegate;

    public CardReaderStatusStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
    }

    public void cardReaderStatus(final CardReaderStatusDelegate delegate) {
        this.delegate = delegate;
        moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        // The delegate shows nothing: device requests are only acknowledged.
        if (runDeviceRequestState(new TerminalOutputDelegate() { }, null)) {
            return;
        }
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                moveTo(State.REQUEST_CARD_READER_STATUS);
                break;
            case REQUEST_CARD_READER_STATUS:
                // The query is built when this state runs, not at construction, and uses the
                // workstationId field.
                sendXmlMessageToTerminal(toXml(ServiceRequest.cardReaderStatus(workstationId, socketMode(terminal), terminal)));
                break;
            case SERVICE_RESPONSE_RECEIVED:
                // SUCCESS.equals keeps a null OverallResult on the failure side.
                moveTo(ResultState.SUCCESS.equals(serviceResponse.overallResult())
                        ? State.COMMUNICATE_SUCCESS_STATE : State.COMMUNICATE_FAILURE_STATE);
                break;
            case COMMUNICATE_SUCCESS_STATE:
                delegate.onSuccess(CardReaderResult.success(serviceResponse));
                moveTo(State.FINALISING);
                break;
            case COMMUNICATE_FAILURE_STATE:
                delegate.onFailure(CardReaderResult.failure(serviceResponse));
                moveTo(State.FINALISING);
                break;
            case COMMUNICATE_ERROR_STATE:
                reportError(delegate);
                moveTo(State.FINALISING);
                break;
            // Reached after every outcome state; reportError gets the delegate before the
            // connection is closed.
            case FINALISING:
                reportError(delegate);
                opiService.disconnect();
                break;
            // Any other state is only logged; nothing moves the machine on from it.
            default:
                MPALogging.log("Card reader status: no action for state " + state);
                break;
        }
    }
}
