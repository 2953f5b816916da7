package eu.elnerex.mapi.opi.de.payment.administration;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.CardServiceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;

/**
 * One ServiceRequest on a connection of its own: the terminal's device requests are shown or
 * printed and answered, and its response ends the flow on the TerminalDelegate. The administration
 * flows differ only in the request, so most are this class with another request.
 */
public class OPIDEServiceRequestStateMachine extends OpiStateMachine {

    protected ServiceRequest request;
    protected TerminalDelegate terminalDelegate;
    /** The terminal's answer: a ServiceResponse or, to a repeat of a payment, a CardServiceResponse. */
    protected PaymentResultConvertible answer;

    public OPIDEServiceRequestStateMachine(final XmlSerializer serializer, final OpiService opiService,
                                           final ExternalTerminal terminal, final ServiceRequest request) {
        super(serializer, opiService, terminal);
        this.request = request;
    }

    /**
     * The workstation id the factories take, as workstationId holds it once constructed.
     */
    protected static String workstation(final ExternalTerminal terminal) {
        return Workstation.id(terminal.workstationId());
    }

    public void start(final TerminalDelegate delegate) {
        this.terminalDelegate = delegate;
        moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void handleMessageReceived() {
        if (isCardServiceResponse(response)) {
            answer = fromXml(response, CardServiceResponse.class);
            moveTo(State.CARD_SERVICE_RESPONSE_RECEIVED);
        } else {
            super.handleMessageReceived();
        }
    }

    @Override
    protected void runState() {
        if (runDeviceRequestState(terminalDelegate, terminalDelegate)) {
            return;
        }
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                moveTo(State.SEND_SERVICE_REQUEST);
                break;
            case SEND_SERVICE_REQUEST:
                sendXmlMessageToTerminal(toXml(request));
                break;
            case SERVICE_RESPONSE_RECEIVED:
                answer = serviceResponse;
                // fall through: both answers end the flow alike
            case CARD_SERVICE_RESPONSE_RECEIVED:
                moveTo(ResultState.SUCCESS.equals(answer.overallResult())
                        ? State.COMMUNICATE_SUCCESS_STATE : State.COMMUNICATE_FAILURE_STATE);
                break;
            case COMMUNICATE_SUCCESS_STATE:
                communicateSuccess();
                moveTo(State.FINALISING);
                break;
            case COMMUNICATE_FAILURE_STATE:
                terminalDelegate.onError(MAPIError.REQUEST_FAILED);
                terminalDelegate.onError(new Error(MAPIError.REQUEST_FAILED, PaymentAdministrationResult.failure(answer)));
                moveTo(State.FINALISING);
                break;
            case COMMUNICATE_ERROR_STATE:
                reportError(terminalDelegate);
                moveTo(State.FINALISING);
                break;
            case FINALISING:
                reportError(terminalDelegate);
                opiService.disconnect();
                break;
            default:
                MPALogging.log("Service request: no action for state " + state);
                break;
        }
    }

    protected void communicateSuccess() {
        terminalDelegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(answer));
    }
}
