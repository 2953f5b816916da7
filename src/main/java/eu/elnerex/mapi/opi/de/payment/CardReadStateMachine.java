/*
 * Runs a card read as a state machine on OpiStateMachine. readCard stores the delegate and enters
 * CONNECT_TO_TERMINAL, and runState acts on each state and moves to the next. Device request steps
 * go first to runDeviceRequestState. A CardServiceResponse is parsed and moves the machine to
 * CARD_SERVICE_RESPONSE_RECEIVED, where its OverallResult chooses the success or the failure
 * report.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReadResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;

/**
 * Reads a card without paying: a CardServiceRequest of type CardRead, the terminal's device
 * requests, then the CardServiceResponse with the card data. The connection stays open, so that a
 * payment after the card read can use the card.
 */
public class CardReadStateMachine extends OpiStateMachine {

    private final CardReadRequest request;
    private CardReadDelegate delegate;
    private CardServiceResponse cardServiceResponse;

    public CardReadStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal,
                                final CardReadRequest request) {
        super(serializer, opiService, terminal);
        this.request = request;
    }

    public void readCard(final CardReadDelegate delegate) {
        this.delegate = delegate;
        moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void handleMessageReceived() {
        // Only the CardServiceResponse is handled here; every other message goes to the base
        // class's handling.
        if (isCardServiceResponse(response)) {
            cardServiceResponse = fromXml(response, CardServiceResponse.class);
            moveTo(State.CARD_SERVICE_RESPONSE_RECEIVED);
        } else {
            super.handleMessageReceived();
        }
    }

    @Override
    protected void runState() {
        // A true result from runDeviceRequestState ends this step, so a state it covered is not
        // handled again by the switch below.
        if (runDeviceRequestState(delegate, null)) {
            return;
        }
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                moveTo(State.REQUEST_CARD_READ);
                break;
            case REQUEST_CARD_READ:
                sendXmlMessageToTerminal(toXml(CardServiceRequest.cardRead(workstationId, socketMode(terminal), terminal, request)));
                break;
            case CARD_SERVICE_RESPONSE_RECEIVED:
                // The card UID reaches the delegate before the result, and only when the response
                // carries one.
                if (cardServiceResponse.cardUID() != null) {
                    delegate.cardUID(cardServiceResponse.cardUID());
                }
                // Any OverallResult other than SUCCESS, including null, takes the failure path and
                // is passed on as it is.
                moveTo(ResultState.SUCCESS.equals(cardServiceResponse.overallResult())
                        ? State.COMMUNICATE_SUCCESS_STATE : State.COMMUNICATE_FAILURE_STATE);
                break;
            case COMMUNICATE_SUCCESS_STATE:
                delegate.onSuccess(CardReadResult.success(cardServiceResponse));
                break;
            case COMMUNICATE_FAILURE_STATE:
                delegate.onFailure(cardServiceResponse.overallResult());
                break;
            case COMMUNICATE_ERROR_STATE:
            case FINALISING:
                reportError(delegate);
                break;
            case SERVICE_RESPONSE_RECEIVED:
                // A ServiceResponse is not an answer this flow accepts, so it is reported as an
                // unknown message through the error state.
                error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
                moveTo(State.COMMUNICATE_ERROR_STATE);
                break;
            default:
                MPALogging.log("Card read: no action for state " + state);
                break;
        }
    }
}
