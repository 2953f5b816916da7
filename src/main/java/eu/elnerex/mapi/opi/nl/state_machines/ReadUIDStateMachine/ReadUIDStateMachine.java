/*
 * Reads a card's UID by sending a zero-amount CARD_DETECTION request that asks for flexo data and
 * transaction information, then reports the outcome to the context's token service delegate. The
 * shared context supplies the device request, workstation id, POS data and the parsed
 * CardServiceResponse. The display hooks and result callbacks post most delegate calls to the
 * Android main loop. handleReturningResult logs the terminal action, builds a TokenResult, and
 * delivers the UID and success or an error before moving to STOPPING_STATE_MACHINE. The signature
 * and identification checks read flags from the tender's authorisation response and fall back to
 * false.
 */
package eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.stream.Collectors;

public class ReadUIDStateMachine extends AbstractOpiNlStateMachine<ReadUIDStateMachine, CardServiceResponse> {

    /**
     * Reuses the token-flow builder from the abstract machine; only instance creation is specific,
     * and the attended subclass overrides it to return its own variant.
     */
    static public class Builder extends AbstractOpiNlStateMachine.AbstractTokenFlowBuilder<ReadUIDStateMachine, Builder, CardServiceResponse> {

        @Override
        protected ReadUIDStateMachine createConstruction() {
            return new ReadUIDStateMachine();
        }
    }
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // CARD_DETECTION with EUR 0.00 charges no amount; includeFlexo is required because the UID
        // is taken from the flexo part of the response.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_DETECTION.value())
                .totalAmount(new TotalAmount("EUR", new BigDecimal("0.00")))
                .workstationId(context().workstationId())
                .posData(context.posData().includeFlexo(true).requestTransactionInformation(true))
                .build();
    }

    @Override
    protected void handleCustomerDisplay() {
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            // Because the lambda calls customerDisplayMainText and customerDisplaySubText, the
            // display texts are computed when the task runs, not when it is queued.
            AndroidMainLoopScheduler.instance().execute(() ->  context().tokenServiceDelegate().showOnCustomerDisplay(
                    customerDisplayMainText(),
                    customerDisplaySubText()
            ));
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Text lines are shown only when both the output and its text-line list are non-empty; the
        // conversion to core text lines also happens inside the posted task.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) &&
                ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            AndroidMainLoopScheduler.instance().execute(() ->  context().tokenServiceDelegate().showTerminalOutputLines(
                    context().deviceRequest().output().textLines().stream()
                            .map(TextLine::toCoreTextLine).collect(Collectors.toList())
            ));
        }
        // Not posted to the main loop, unlike the text lines above; it runs whenever the cashier
        // display request yields a string.
        processCashierDisplayOutputDeviceRequest().ifPresent(s ->
                context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(s))
        );
    }

    @Override
    protected void handleReturningResult() {
        CardServiceResponse response = context().serviceResponse();
        // Logs each completed read with the terminal type and the raw overall result value before
        // any delegate callback is queued.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("read mifare uid")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // State comes from the overall result value, so a non-success result keeps its own state.
        TokenResult.TokenResultBuilder<?, ?> tokenResultBuilder = TokenResult.builder()
                .state(ResultState.from(response.overallResultType().value()))
                .requestType(response.requestType())
                .requestId(response.requestId());

        // Only SUCCESS is accepted here; a FAILURE carrying flexo data goes to the error branch,
        // unlike in the attended variant.
        if (OverallResultType.SUCCESS.equals(response.overallResultType())) {
            Tender tender = response.tender();
            TokenResult tokenResult = tokenResultBuilder.authorisationResponse(tender.authorisationResponse())
                    .cardLanguageCode(tender.languageCode()).build();
            // The UID task is queued before the success task, and only when the response carries
            // flexo data.
            if (context().serviceResponse().flexo() != null) {
                AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().cardUID(
                        getCardUIDFromCardServiceResponse(response)
                ));
            }
            AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().onTokenSuccess(tokenResult));
        } else {
            tokenResultBuilder.build();
            // Only delegates of TokenServiceDelegate type receive the detailed OPI error result,
            // and it is called directly. The generic TOKEN_ERROR below goes to every delegate via
            // the main loop.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
                ((TokenServiceDelegate) context().tokenServiceDelegate())
                        .onTokenError(eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                                .state(ResultState.from(response.overallResultType().value())).requestId(response.requestId())
                                .build());
            }
            AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate()
                    .onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TOKEN_ERROR)));
        }
        // Both outcomes end by stopping the machine.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        // The resolver evaluates the whole tender, authorisation response and flag chain; an empty
        // result becomes false, so no customer signature is requested.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
            }
        }).orElse(false);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        // Same pattern as the customer signature check, reading the merchant signature flag
        // instead.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(false);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        // Same fallback to false, applied to the customer identification flag.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
            }
        }).orElse(false);
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        // Class used for the service response, matching the CardServiceResponse type parameter of
        // this machine.
        return CardServiceResponse.class;
    }

    @Override
    protected boolean includeEaaData() {
        // Enables EAA data for this machine and for the attended subclass, which does not override
        // it.
        return true;
    }
}
