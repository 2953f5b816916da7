/*
 * Runs an abort as a small state flow of its own on a connection that another flow holds. abort
 * stores the delegate and enters START_ABORT, which builds the AbortRequest, listens for its id
 * and sends it. The ServiceResponse leads through FINALIZING_ABORT to a success or an error
 * report, chosen by its OverallResult. Any state not named in the switch is reported as an unknown
 * message.
 */
package eu.elnerex.mapi.opi.de.payment.machine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;

/**
 * Aborts the running payment over the payment's connection (no connect, no disconnect): an
 * AbortRequest, whose ServiceResponse comes back to this flow while the payment keeps everything
 * else (it ends with OverallResult Aborted).
 */
public class AbortStateMachine extends OpiStateMachine {

    /**
     * Set by abort before START_ABORT runs; all report states use it.
     */
    private TerminalDelegate delegate;

    public AbortStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
    }

    public void abort(final TerminalDelegate delegate) {
        this.delegate = delegate;
        moveTo(State.START_ABORT);
    }

    @Override
    protected void runState() {
        switch (state) {
            case START_ABORT:
                final ServiceRequest request = ServiceRequest.terminalOperation(workstationId, socketMode(terminal), terminal, RequestType.ABORT_REQUEST);
                // Listening is registered with this request's id before the message is sent, so
                // the response is already awaited when it can arrive.
                listenToTerminal(request.requestId());
                sendXmlMessageToTerminal(toXml(request));
                break;
            case SERVICE_RESPONSE_RECEIVED:
                moveTo(State.FINALIZING_ABORT);
                break;
            case FINALIZING_ABORT:
                // A null OverallResult counts as an error, since SUCCESS.equals(null) is false.
                moveTo(ResultState.SUCCESS.equals(serviceResponse.overallResult())
                        ? State.COMMUNICATE_ABORT_SUCCESS_STATE : State.COMMUNICATE_ABORT_ERROR_STATE);
                break;
            case COMMUNICATE_ABORT_SUCCESS_STATE:
                // None of the report states moves on; the flow ends where the report is made.
                delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(serviceResponse));
                break;
            case COMMUNICATE_ABORT_ERROR_STATE:
                // The error is reported twice: first as the bare code, then wrapped with the
                // failure result built from the response.
                delegate.onError(MAPIError.ABORT_ERROR);
                delegate.onError(new Error(MAPIError.ABORT_ERROR, PaymentAdministrationResult.failure(serviceResponse)));
                break;
            case COMMUNICATE_ERROR_STATE:
            case FINALISING:
                reportError(delegate);
                break;
            default:
                // A device request or card response belongs to the payment, not to this flow.
                error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
                MPALogging.log("Abort: unexpected state " + state);
                moveTo(State.COMMUNICATE_ERROR_STATE);
                break;
        }
    }
}
