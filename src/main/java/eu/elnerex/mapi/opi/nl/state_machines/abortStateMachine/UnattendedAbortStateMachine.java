/*
 * Specialises AbortStateMachine for unattended terminals by overriding request building, result
 * conversion and display handling. When the builder sets silentAbort, the request carries a
 * private data marker and the log names the action a silent abort. Success results also carry the
 * response's request id, while failure results carry MAPIError.ABORT_ERROR. Customer and cashier
 * display device requests are passed to the delegate as text.
 */
package eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;

import org.apache.commons.lang3.ObjectUtils;

import java.util.Collections;
import java.util.stream.Collectors;

/**
 * Abort for unattended terminals. It can suppress the terminal's own display and routes display
 * output to the flow's delegate.
 */
public class UnattendedAbortStateMachine extends AbortStateMachine {

    /**
     * Rebuilds the base abort request instead of calling super so that private data can be added;
     * a non-silent abort is identical to the base request.
     */
    @Override
    protected AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext context) {
        final CardServiceRequest.CardServiceRequestBuilder builder = CardServiceRequest.builder()
                .requestType(RequestType.ABORT_REQUEST.value())
                .workstationId(context().workstationId())
                .posData(context.posData());

        // A silent abort attaches private data whose only field is silent set to DoNotDisplay.
        if (silentAbort) {
            return builder
                    .privateData(PrivateData.builder()
                    .silent("DoNotDisplay")
                    .build())
                    .build();
        } else {
            return builder.build();
        }
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {
        // The action type is "silent abort" or "abort" depending on the flag. A terminal must be
        // present in the context here, because its type is read directly.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type((silentAbort ? "silent " : "") + "abort")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // Unlike the base class, the success result also carries the response's request id.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withRequestType(serviceResponse.requestType())
                .withState(serviceResponse.overallResultType().value())
                .requestId(serviceResponse.requestId())
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
        // Logged the same way as a success, but the result gets ABORT_ERROR and no request id.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type((silentAbort ? "silent " : "") + "abort")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        return Result.builder()
                .initialiseAsAdministrationResult()
                .withRequestType(serviceResponse.requestType())
                .withState(serviceResponse.overallResultType().value())
                .error(MAPIError.ABORT_ERROR)
                .build();
    }

    @Override
    protected void handleCustomerDisplay() {
        // Forwards only when the device request has customer display output, using the main and
        // sub texts derived by the base class.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().delegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Both the output and its text lines must be non-empty; each line is converted to the core
        // TextLine type before being shown.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            context().delegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
        }

        // Separately, any cashier display text the base class extracts is shown as a one-element
        // list, so both delegate calls can fire for a single device request.
        processCashierDisplayOutputDeviceRequest().ifPresent(text -> context().delegate().showTerminalOutput(Collections.singletonList(text)));
    }

    /**
     * Declares AbortStateMachine as the built type, while createConstruction returns the
     * unattended subclass.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<AbortStateMachine, UnattendedAbortStateMachine.Builder, CardServiceResponse> {

        @Override
        protected UnattendedAbortStateMachine createConstruction() {
            return new UnattendedAbortStateMachine();
        }

        /**
         * The value must not be null, since it is unboxed into the primitive silentAbort field.
         */
        public Builder silentAbort(final Boolean silent) {
            construction.silentAbort = silent;
            return this;
        }
    }
}
