/*
 * Asks the terminal to repeat its last message and retries while the terminal reports it is busy
 * or unavailable. A repeat-last-message request with only the workstation id and posData is sent.
 * When the reply's overall result is MANAGEMENT or DEVICE_UNAVAILABLE, the delegate is told a
 * retry is coming, the socket is closed, and a timer reconnects and restarts the machine ten
 * seconds later. A latch shared across these timer runs limits the number of restarts. Any other
 * reply, or running out of retries, builds a result: the repeated transaction from the original
 * header is wrapped inside an administration result that describes the repeat request itself. The
 * result goes to the delegate, and the machine moves to its stopping state.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class RepeatLastMessageOpiNlStateMachine extends AbstractOpiNlStateMachine<RepeatLastMessageOpiNlStateMachine, CardServiceResponse> {

    /**
     * Shared helper that copies individual card and transaction fields from the response into the
     * builders.
     */
    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();
    /**
     * A single timer per machine schedules every delayed restart, so retries run on the timer's
     * daemon thread rather than the caller's.
     */
    private final Timer timer = new Timer(true);
    /**
     * Counts timer firings across retries: the first 30 firings restart the machine and the 31st
     * returns the last response, giving at most about 310 seconds of retrying at 10 seconds each.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(31);

    /**
     * Private so that instances come only from the nested Builder.
     */
    private RepeatLastMessageOpiNlStateMachine() {}

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // No amount or request id is sent; the terminal answers with the previous transaction,
        // which is described in the response's original header.
        return CardServiceRequest.builder()
                .requestType(RequestType.REPEAT_LAST_MESSAGE.value())
                .workstationId(context().workstationId())
                .posData(context().posData())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse response) {
        // Each of these three prompt checks reads the matching flag from the tender's
        // authorisation response and falls back to false when PropertyResolver yields no value.
        return PropertyResolver.resolve(() -> response.tender().authorisationResponse().requestCustomerSignature()).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse response) {
        return PropertyResolver.resolve(() -> response.tender().authorisationResponse().requestMerchantSignature()).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse response) {
        return PropertyResolver.resolve(() -> response.tender().authorisationResponse().requestCustomerIdentification()).orElse(Boolean.FALSE);
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        // Logged as a terminal action rather than a transaction, using the outer result of the
        // repeat request.
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("repeat last message")
                        .protocol(context().terminal().terminalType().toString())
                        .terminal_action_result(response.overallResultType().value())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );
        // The card circuit and masked number go into a PaymentCard first, because the details
        // builder takes the finished card.
        PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();
        paymentCardHelper.convertCardCircuit(response, paymentCardBuilder);
        paymentCardHelper.convertMaskedCardNumber(response, paymentCardBuilder);
        PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder = PaymentDetails.builder()
                .paymentCard(paymentCardBuilder.build());
        // The request id and workstation id are taken from the original header, so the details
        // describe the repeated transaction, not this request.
        paymentCardHelper.convertOriginalHeaderRequestId(response, paymentDetailsBuilder);
        paymentCardHelper.convertStan(response, paymentDetailsBuilder);
        paymentCardHelper.convertTerminalId(response, paymentDetailsBuilder);
        paymentCardHelper.convertCurrency(response, paymentDetailsBuilder);
        paymentCardHelper.convertAmount(response, paymentDetailsBuilder);
        paymentCardHelper.convertTimeStamp(response, paymentDetailsBuilder);
        paymentCardHelper.convertApprovalCode(response, paymentDetailsBuilder);
        paymentCardHelper.convertAcquirerBatch(response, paymentDetailsBuilder);
        paymentCardHelper.convertOriginalHeaderWorkstationId(response, paymentDetailsBuilder);
        paymentCardHelper.convertCardToken(response, paymentDetailsBuilder);
        paymentCardHelper.convertToken(response, paymentDetailsBuilder);
        TrackingToken token = null;
        // A tracking token is built only when both privateData and its token item are present;
        // otherwise the result carries null.
        if(response.privateData() != null && response.privateData().tokenItem() != null){
            token = TrackingToken.builder().tokenPurpose(response.privateData().tokenItem().tokenPurpose())
                    .token(response.privateData().tokenItem().token()).build();
        }
        // The inner payment result takes its request type and state from the original header, for
        // example a repeated declined payment.
        Result result = Result.builder()
                .initialiseAsPaymentResult(paymentDetailsBuilder.build())
                .withRequestType(response.originalHeader().requestType())
                .withState(response.originalHeader().overallResult().value())
                .trackingToken(token)
                .preAuthReference(response.privateData() != null ? response.privateData().preAuthReferenceRequest().orElse(null) : null)
                .build();

        // Wraps the repeated payment in an administration result whose request type and state
        // belong to the repeat-last-message exchange.
        return Result.builder()
                .initialiseAsAdministrationResult(result)
                .withRequestType(response.requestType())
                .withState(response.overallResultType().value())
                .build();
    }

    @Override
    protected void handleReturningResult() {
        CardServiceResponse response = context().serviceResponse();
        // MANAGEMENT and DEVICE_UNAVAILABLE both mean the terminal cannot answer yet, so these two
        // results trigger a retry instead of a result.
        if(OverallResultType.MANAGEMENT.equals(response.overallResultType()) || OverallResultType.DEVICE_UNAVAILABLE.equals(response.overallResultType())){
            // Retry
            notifyAboutRetry();
            retryRepeatLastMessage();
        }
        else{
            returnResult();
        }
    }

    private void notifyAboutRetry(){
        List<String> texts = new ArrayList<>();
        // The same retry text is sent through both delegate output methods, once as plain strings
        // and once as TextLine objects.
        texts.add(MAPIError.RETRY_REPEAT_LAST_MESSAGE.description());
        context().delegate().showTerminalOutput(texts);
        context().delegate().showTerminalOutputLines(List.of(new TextLine(MAPIError.RETRY_REPEAT_LAST_MESSAGE.description())));
    }

    private void retryRepeatLastMessage(){
        // The socket is closed before waiting; startStateMachine opens it again when the timer
        // fires.
        socketManager.close();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Counting down before the check means the latch reaches zero on the 31st firing;
                // that run returns the still-busy response through returnResult.
                countDownLatch.countDown();
                if(countDownLatch.getCount() == 0L){
                    returnResult();
                }
                else {
                    startStateMachine();
                }
            }
        }, 10000);

    }

    private void startStateMachine(){
        try {
            // Reconnects, resumes listening and restarts the flow, which resends the repeat
            // request. A connection failure stops the retries and reports
            // FAILED_TO_CONNECT_TO_TERMINAL to the delegate in both of its error forms.
            socketManager.connect();
            socketManager.startListeningForMessages();
            start();
        } catch (IOException e) {
            MPALogging.log("Failed to connect to the terminal: " + e.getMessage(), e);
            context().delegate().onError(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL);
            context().delegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL));
        }
    }

    private void returnResult(){
        CardServiceResponse response = context().serviceResponse();
        // Only a SUCCESS outer result takes the detailed conversion; after retries run out the
        // busy response takes the failure path.
        Result result = OverallResultType.SUCCESS.equals(response.overallResultType()) ?
                convertServiceResponseToSuccessResult(response) :
                convertServiceResponseToFailureResult(response);
        context().delegate().onResult(result);
        // The result has already been delivered to the delegate, so the machine is moved to its
        // stopping state.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("repeat last message")
                        .protocol(context().terminal().terminalType().toString())
                        .terminal_action_result(response.overallResultType().value())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );
        // Failure results carry no payment details, only the outer request type and the overall
        // result value.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withRequestType(response.requestType())
                .withState(response.overallResultType().value())
                .build();
    }

    /**
     * Supplies a new instance to the administration-flow builder base; this is the only way to
     * obtain one.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<RepeatLastMessageOpiNlStateMachine, RepeatLastMessageOpiNlStateMachine.Builder, CardServiceResponse> {
        @Override
        protected RepeatLastMessageOpiNlStateMachine createConstruction() {
            return new RepeatLastMessageOpiNlStateMachine();
        }
    }
}
