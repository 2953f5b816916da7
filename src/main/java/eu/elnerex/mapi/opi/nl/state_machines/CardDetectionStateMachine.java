/*
 * Runs one card detection as an administration flow. The parent machine sends the request built
 * here, reads the reply as a CardServiceResponse and consults the three request overrides before
 * returning a result. The CardDetectionRequest is set on the builder and is read only when the
 * request is built. Success and failure replies become the same administration Result, holding
 * flexo data, authorisation, card language and token, so callers tell them apart by the state.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;

import java.math.BigDecimal;

/**
 * Detects the card for a CardDetectionRequest: a CardDetection with the request's amount (EUR 0.00
 * without one), flexo and card tunnel flags, environment, token and the terminal's display texts.
 * Identification and signatures are asked for as the reply's authorisation says. The card UID
 * (flexo RSVUID) goes to the delegate before the administration result.
 */
public class CardDetectionStateMachine extends AbstractOpiNlStateMachine<CardDetectionStateMachine, CardServiceResponse> {

    /**
     * Set only through Builder.cardDetectionRequest; getServiceRequest dereferences it, so it must
     * be set before the machine builds its request.
     */
    private CardDetectionRequest request;

    public static class Builder extends AbstractAdministrationFlowBuilder<CardDetectionStateMachine, Builder, CardServiceResponse> {

        public Builder cardDetectionRequest(CardDetectionRequest request) {
            construction.request = request;
            return this;
        }

        @Override
        protected CardDetectionStateMachine createConstruction() {
            return new CardDetectionStateMachine();
        }
    }

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // The context's own builders are filled in place, so anything already set on them in this
        // run is sent as well.
        PrivateData.PrivateDataBuilder privateData = context.privateData();
        // A token item given whole wins over a bare token purpose, which is sent with the secret id
        // "Default" as in the other token requests.
        if (request.tokenItem() != null) {
            privateData.tokenItem(request.tokenItem());
        } else if (request.tokenPurpose() != null) {
            privateData.tokenItem(TokenItem.builder().tokenPurpose(request.tokenPurpose().getValue()).secretID("Default").build());
        }
        // isNotEmpty skips a null as well as an empty display text, so texts are sent only when
        // the terminal has some.
        if (ObjectUtils.isNotEmpty(context().terminal().terminalDisplayText())) {
            privateData.terminalDisplayText(context().terminal().terminalDisplayText());
        }
        if (request.environment() != null) {
            privateData.environment(request.environment().value);
        }
        // Without an amount the detection is sent as EUR 0.00; with one, for example CHF 5.00, the
        // ISO currency code and the value go as given.
        Money amount = request.amount();
        CardServiceRequest.CardServiceRequestBuilder<?, ?> builder = CardServiceRequest.builder()
                .requestType(RequestType.CARD_DETECTION.value())
                .totalAmount(amount != null ? new TotalAmount(amount.currency().getCurrencyCode(), amount.value())
                        : new TotalAmount("EUR", new BigDecimal("0.00")))
                .workstationId(context.workstationId())
                .posData(context.posData().includeFlexo(request.includeFlexo()).includeCardTunnel(request.includeCardTunnel()))
                .privateData(privateData.build());
        if (request.requestId() != null) {
            builder.requestId(request.requestId());
        }
        return builder.build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected void handleReturningResult() {
        // A reply without flexo data skips cardUID and goes straight to the result.
        if (context().serviceResponse().flexo() != null) {
            context().delegate().cardUID(getCardUIDFromCardServiceResponse(context().serviceResponse()));
        }
        super.handleReturningResult();
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card detection")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        Tender tender = response.tender();
        // Without private data or a token item the result holds neither token nor tracking token;
        // with one, the item's purpose and token are copied into the tracking token.
        TokenItem tokenItem = response.privateData() != null ? response.privateData().tokenItem() : null;
        // flexoParameters reuses ServiceRequestStateMachine's helper, so both machines turn flexo
        // data into parameters the same way.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withFlexoResponse(response.flexo())
                .flexoParameters(ServiceRequestStateMachine.flexoParameters(response.flexo()))
                .authorisationResponse(tender != null ? tender.authorisationResponse() : null)
                .cardLanguageCode(tender != null ? tender.languageCode() : null)
                .tokenItem(tokenItem)
                .withTrackingToken(tokenItem != null
                        ? TrackingToken.builder().tokenPurpose(tokenItem.tokenPurpose()).token(tokenItem.token()).build() : null)
                .withRequestType(response.requestType())
                .withState(response.overallResultType().value())
                .build();
    }

    /**
     * A failure carries whatever card data came with it; the state tells the outcome.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        return convertServiceResponseToSuccessResult(response);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        // PropertyResolver turns a missing tender, a missing authorisation response or a null flag
        // into false, so a sparse reply asks for no identification.
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestCustomerIdentification())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        // Same null handling as above: a missing link means no customer signature is asked for.
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestCustomerSignature())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        // A missing link means no merchant signature is asked for.
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestMerchantSignature())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean includeEaaData() {
        return true;
    }
}
