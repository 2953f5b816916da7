/*
 * Reads a card's UID in attended mode by sending a one-cent card payment instead of the parent's
 * zero-amount card detection. It reuses the parent's builder flow, signature checks, response
 * class and EAA setting. It overrides the hooks that build the request, update the customer and
 * cashier displays, and turn the terminal response into delegate callbacks before moving to
 * STOPPING_STATE_MACHINE. Unlike the parent, the display updates and the card UID callback run on
 * the calling thread; only the success and error callbacks are posted to the Android main loop.
 */
package eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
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

public class AttendedReadUIDStateMachine extends ReadUIDStateMachine {

    /**
     * Only the construction step is overridden, so the inherited builder configuration produces
     * this attended variant instead of a plain ReadUIDStateMachine.
     */
    static public class Builder extends ReadUIDStateMachine.Builder {

        @Override
        protected AttendedReadUIDStateMachine createConstruction() {
            return new AttendedReadUIDStateMachine();
        }
    }

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Requests a CARD_PAYMENT of EUR 0.01 with flexo data included. Unlike the parent, it does
        // not set requestTransactionInformation. The card UID is later taken from the flexo part
        // of the response.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_PAYMENT.value())
                .totalAmount(new TotalAmount("EUR", new BigDecimal("0.01")))
                .workstationId(context().workstationId())
                .posData(context.posData().includeFlexo(true))
                .build();
    }

    @Override
    protected void handleCustomerDisplay() {
        // Calls the delegate directly on the current thread, whereas the parent posts this call to
        // the main loop.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().tokenServiceDelegate().showOnCustomerDisplay(
                    customerDisplayMainText(),
                    customerDisplaySubText()
            );
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Both the output object and its text-line list must be non-empty; the lines are converted
        // to core text lines and shown without going through the main loop.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) &&
                ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            context().tokenServiceDelegate().showTerminalOutputLines(
                    context().deviceRequest().output().textLines().stream()
                            .map(TextLine::toCoreTextLine).collect(Collectors.toList())
            );
        }
        // Runs independently of the text-line branch, so a cashier display request can still
        // produce output when there are no text lines.
        processCashierDisplayOutputDeviceRequest().ifPresent(s ->
                context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(s))
        );
    }

    @Override
    protected void handleReturningResult() {
        CardServiceResponse response = context().serviceResponse();
        // The initial state mirrors the terminal's overall result; it is overwritten with SUCCESS
        // below when the read is accepted.
        TokenResult.TokenResultBuilder<?, ?> tokenResultBuilder = TokenResult.builder()
                .requestType(response.requestType())
                .state(ResultState.from(response.overallResultType().value()))
                .requestId(response.requestId());

        // A failed payment that still delivered card data counts as a successful read
        if ((OverallResultType.SUCCESS.equals(response.overallResultType()))
                || ((OverallResultType.FAILURE.equals(response.overallResultType())) &&
                (context().serviceResponse().flexo() != null))) {
            Tender tender = response.tender();
            // Needed because in the flexo case the builder still holds the state derived from
            // FAILURE; without it the delegate would get a success callback carrying a failure
            // state.
            tokenResultBuilder.state(ResultState.SUCCESS);
            // Tender fields are read on both accepted outcomes; a failed payment usually has no
            // tender, and then they stay unset.
            TokenResult tokenResult = tokenResultBuilder.authorisationResponse(tender != null ? tender.authorisationResponse() : null)
                    .cardLanguageCode(tender != null ? tender.languageCode() : null).build();
            // On SUCCESS without flexo data the delegate receives no UID, but it still gets
            // onTokenSuccess.
            if (context().serviceResponse().flexo() != null) {
                context().tokenServiceDelegate().cardUID(
                        getCardUIDFromCardServiceResponse(response)
                );
            }
            AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().onTokenSuccess(tokenResult));
        } else {
            tokenResultBuilder.build();
            // Only delegates of the OPI TokenServiceDelegate type get the detailed onTokenError
            // with state and request id. Every delegate then gets a generic TOKEN_ERROR through
            // onError on the main loop.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
                ((TokenServiceDelegate) context().tokenServiceDelegate())
                        .onTokenError(eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                                .state(ResultState.from(response.overallResultType().value())).requestId(response.requestId())
                                .build());
            }
            AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate()
                    .onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TOKEN_ERROR)));
        }
        // Both branches end here, so the machine stops after a single result whatever the outcome.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }
}
