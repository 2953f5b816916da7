/*
 * Reads the card's flexo data: a zero-amount card detection that asks for flexo. The RSVUID
 * parameters give the card UID, which goes to the delegate before the administration result that
 * carries the flexo parameters.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import java.math.BigDecimal;

/**
 * The same card-service flow as CardDetectionStateMachine with nothing to configure: its builder
 * takes no request, so no token, display text, environment or request id is ever sent.
 */
public class FlexoStateMachine extends AbstractOpiNlStateMachine<FlexoStateMachine, CardServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Only workstation id and flexo-flagged POS data are added; private data is not attached,
        // and the amount is EUR 0.00 whatever the terminal's currency.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_DETECTION.value())
                .totalAmount(new TotalAmount("EUR", new BigDecimal("0.00")))
                .workstationId(context.workstationId())
                .posData(context.posData().includeFlexo(true))
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        // Missing links in the reply count as false, as in the card detection.
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestCustomerIdentification())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestCustomerSignature())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestMerchantSignature())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected void handleReturningResult() {
        // A reply without flexo data reports no UID, only the result.
        if (context().serviceResponse().flexo() != null) {
            context().delegate().cardUID(getCardUIDFromCardServiceResponse(context().serviceResponse()));
        }
        super.handleReturningResult();
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        // Logged as a completed "flexo" action with the reply's overall result and the terminal
        // type as protocol.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("flexo")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // Unlike the card detection's result, this one carries no authorisation response, card
        // language or token, only flexo data, request type and state.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withFlexoResponse(response.flexo())
                .flexoParameters(ServiceRequestStateMachine.flexoParameters(response.flexo()))
                .withRequestType(response.requestType())
                .withState(response.overallResultType().value())
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        // Failures are converted the same way, so callers read the outcome from the state.
        return convertServiceResponseToSuccessResult(response);
    }

    @Override
    protected boolean includeEaaData() {
        return true;
    }

    /**
     * Adds nothing to the administration flow builder beyond creating the machine.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<FlexoStateMachine, FlexoStateMachine.Builder, CardServiceResponse> {
        @Override
        protected FlexoStateMachine createConstruction() {
            return new FlexoStateMachine();
        }
    }
}
