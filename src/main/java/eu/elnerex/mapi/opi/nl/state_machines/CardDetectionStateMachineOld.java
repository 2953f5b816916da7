/*
 * Runs the card detection token flow on top of the shared OPI state machine: getServiceRequest
 * builds a CARD_DETECTION request from the fields set through the Builder and from the context,
 * and the signature and identification checks read flags from the terminal's response.
 * handleReturningResult then logs the outcome, reports either a token result or an error to the
 * token service delegate, and always moves the machine to STOPPING_STATE_MACHINE. The Builder
 * writes tokenPurpose and totalAmount straight into the instance it is building, so both must be
 * set before the flow builds its request.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;

import java.util.stream.Collectors;

import java.math.BigDecimal;
import java.util.Collections;

@Deprecated
public class CardDetectionStateMachineOld extends AbstractOpiNlStateMachine<CardDetectionStateMachineOld, CardServiceResponse> {

    /**
     * Set only through the Builder; when it stays null the request carries no token item, so the
     * response cannot supply a tracking token.
     */
    private TokenPurpose tokenPurpose;
    /**
     * May be overwritten inside getServiceRequest with a zero EUR default, so the field afterwards
     * holds what was actually sent.
     */
    private TotalAmount totalAmount;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        PrivateData.PrivateDataBuilder privateDataBuilder = PrivateData.builder();
        // A requested token item always uses the secret id "Default" together with the chosen
        // purpose's value.
        if (tokenPurpose != null) {
            TokenItem tokenItem = TokenItem.builder()
                    .tokenPurpose(tokenPurpose.getValue())
                    .secretID("Default")
                    .build();
            privateDataBuilder.tokenItem(tokenItem);
        }
        if (ObjectUtils.isNotEmpty(context().terminal().terminalDisplayText())) {
            privateDataBuilder.terminalDisplayText(context().terminal().terminalDisplayText());
        }

        // Any missing part triggers the default: for example, an amount with a null value or an
        // empty currency string becomes EUR 0.00. The default is stored in the field, so a later
        // call on the same instance sends EUR 0.00 again instead of re-checking the caller's
        // value.
        if(ObjectUtils.isEmpty(totalAmount) || ObjectUtils.isEmpty(this.totalAmount.amount()) || ObjectUtils.isEmpty(this.totalAmount.currency())){
            this.totalAmount = new TotalAmount("EUR", new BigDecimal("0.00"));
        }


        // The EV charging environment is added to the private data last, whether or not a token
        // item or display text was set.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_DETECTION.value()).totalAmount(totalAmount)
                .workstationId(context().workstationId())
                .posData(context.posData())
                .privateData(privateDataBuilder.environment(Environment.EVCHARGING.value).build())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse cardServiceResponse) {
        // If the resolver yields no value, for example because tender or authorisation response is
        // absent, the flag defaults to false and no signature is requested.
        return PropertyResolver
                .resolve(() -> cardServiceResponse.tender().authorisationResponse().requestCustomerSignature())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse cardServiceResponse) {
        return PropertyResolver
                .resolve(() -> cardServiceResponse.tender().authorisationResponse().requestMerchantSignature())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse cardServiceResponse) {
        return PropertyResolver
                .resolve(() -> cardServiceResponse.tender().authorisationResponse().requestCustomerIdentification())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected void handleCustomerDisplay() {
        // The delegate is called only when the device request actually carries customer display
        // output.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Both the output and its text line list must be non-empty before the lines are converted
        // and shown. The single-line output handled below is independent of this check, so both
        // can reach the terminal for one device request.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            context().tokenServiceDelegate().showTerminalOutputLines(
                    context().deviceRequest().output().textLines().stream()
                            .map(TextLine::toCoreTextLine)
                            .collect(Collectors.toList()));
        }
        processCashierDisplayOutputDeviceRequest()
                .ifPresent(s -> context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(s)));
    }

    @Override
    protected void handleReturningResult() {
        CardServiceResponse cardServiceResponse = context().serviceResponse();
        // The completion is logged with the raw overall result value before any delegate callback
        // runs, so failures are logged too.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("token")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(cardServiceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        TokenResult.TokenResultBuilder<?, ?> tokenResultBuilder = TokenResult.builder()
                .state(ResultState.from(cardServiceResponse.overallResultType().value()))
                .requestType(cardServiceResponse.requestType())
                .requestId(cardServiceResponse.requestId());
        // On success a tracking token is only built when private data is present and holds a token
        // item.
        if (OverallResultType.SUCCESS.equals(cardServiceResponse.overallResultType())) {
            // On success the tender is read without a null check, so a successful response is
            // expected to carry one.
            Tender tender = cardServiceResponse.tender();
            TrackingToken trackingToken = null;
            if (cardServiceResponse.privateData() != null && cardServiceResponse.privateData().tokenItem() != null) {
                TokenItem tokenItem = cardServiceResponse.privateData().tokenItem();
                trackingToken = TrackingToken.builder()
                        .tokenPurpose(tokenItem.tokenPurpose())
                        .token(tokenItem.token())
                        .build();
            }

            TokenResult tokenResult = tokenResultBuilder
                    .authorisationResponse(tender.authorisationResponse())
                    .cardLanguageCode(tender.languageCode())
                    .trackingToken(trackingToken)
                    .build();

            // The card UID is handed to the delegate only when the response has flexo data, and
            // always before onTokenSuccess.
            if (context().serviceResponse().flexo() != null) {
                context().tokenServiceDelegate().cardUID(getCardUIDFromCardServiceResponse(cardServiceResponse));
            }
            context().tokenServiceDelegate().onTokenSuccess(tokenResult);
        } else {
            // The OPI-core error callback is added only when the delegate is that specific type;
            // the generic onError with TOKEN_ERROR below runs for every non-success result.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate){
                ((TokenServiceDelegate) context().tokenServiceDelegate()).onTokenError(
                        eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                        .state(ResultState.from(cardServiceResponse.overallResultType().value()))
                        .requestId(cardServiceResponse.requestId())
                        .build());
            }
            context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TOKEN_ERROR));
        }
        // Success and failure both end here, so the machine stops after exactly one result is
        // reported.
        this.nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    @Override
    protected boolean includeEaaData() {
        // Always asks the shared flow to include EAA data in this request.
        return true;
    }

    /**
     * createConstruction returns a fresh machine per builder; the setters mutate that instance
     * directly and return the builder for chaining.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractTokenFlowBuilder<CardDetectionStateMachineOld, Builder, CardServiceResponse> {

        @Override
        protected CardDetectionStateMachineOld createConstruction() {
            return new CardDetectionStateMachineOld();
        }

        public Builder tokenPurpose(TokenPurpose tokenPurpose) {
            construction.tokenPurpose = tokenPurpose;
            return this;
        }

        public Builder totalAmount(TotalAmount totalAmount) {
            construction.totalAmount = totalAmount;
            return this;
        }
    }

}
