/*
 * Supplies the hooks AbstractOpiNlStateMachine needs for a card sale. It builds a CARD_PAYMENT
 * CardServiceRequest from the context's Payment, plus an optional shift number, and reads the
 * three prompt flags from the tender's authorisation response. Every response, success or failure,
 * is mapped to one payment Result, which carries a tracking token when the terminal returned one.
 * The shift number is the class's only state of its own; it is set through the Builder.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Sends a CARD_PAYMENT card service request over OPI-CH (the OPI-NL dialect, without EAA data) and
 * maps the terminal's CardServiceResponse to a payment Result, as the CH refund does.
 */
public class SaleOpiChStateMachine extends AbstractOpiNlStateMachine<SaleOpiChStateMachine, CardServiceResponse> {

    /**
     * Written to posData only when set.
     */
    private Integer shiftNumber;

    @Override
    protected AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext context) {
        // The payment must be non-null, because it is dereferenced unguarded.
        final Payment payment = context.payment();
        // The amount is required: it is used below with no null check, so a Payment without an
        // amount throws NullPointerException while the request is being built.
        final Money money = payment.amount();

        if (shiftNumber != null) {
            // Sent as decimal text; for example, shift 7 becomes "7".
            context.posData().shiftNumber(String.valueOf(shiftNumber));
        }
        // A null approval code leaves posData's value as it was.
        if (payment.approvalCode() != null) {
            context.posData().approvalCode(payment.approvalCode());
        }
        // A null or empty timestamp is skipped, as in the reversal.
        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            context.posData().posTimeStamp(payment.posTimestamp());
        }
        // ObjectUtils.isEmpty is true for null and for empty strings, collections, maps and
        // arrays, so a token is written only when it has content.
        if (!ObjectUtils.isEmpty(payment.token())) {
            context.posData().token(payment.token());
        }
        // Passed even when null, unlike the guarded fields above.
        context.posData().merchantReference(payment.merchantReference());

        // The TotalAmount pairs the currency code, such as "CHF", with money.value(). requestId
        // falls back to Id.generate() when it is null or empty, and referenceNumber is copied as
        // given.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_PAYMENT.value())
                .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
                .requestId(payment.requestId() != null && payment.requestId().length() > 0 ? payment.requestId() : Id.generate())
                .workstationId(context.workstationId())
                .referenceNumber(payment.referenceNumber())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    /**
     * Each of the three flags follows tender().authorisationResponse() and falls back to false
     * when resolve yields no value.
     */
    @Override
    protected boolean requestCustomerIdentification(final CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestCustomerIdentification()).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerSignature(final CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestCustomerSignature()).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(final CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestMerchantSignature()).orElse(Boolean.FALSE);
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(final CardServiceResponse serviceResponse) {
        // Logged as "sale" with status COMPLETED for every response, including failures routed
        // here from convertServiceResponseToFailureResult.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("sale")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(serviceResponse.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());

        // A tracking token is built only when both privateData and its tokenItem are present;
        // otherwise the Result gets null.
        TrackingToken trackingToken = (serviceResponse.privateData() != null && serviceResponse.privateData().tokenItem() != null) ?
                TrackingToken.builder().token(serviceResponse.privateData().tokenItem().token())
                        .tokenPurpose(serviceResponse.privateData().tokenItem().tokenPurpose())
                        .build()
                : null;

        // Decline information comes only from a present diagnosis; without one it is null.
        return Result.builder()
                .initialiseAsPaymentResult(PaymentDetails.fromCardServiceResponse(serviceResponse))
                .withRequestType(serviceResponse.requestType())
                .withState(serviceResponse.overallResultType().value())
                .withTrackingToken(trackingToken)
                .withTransactionDeclineInformation(serviceResponse.diagnosis() != null ?
                        new TransactionDeclineInformation(
                                serviceResponse.diagnosis().module(),
                                serviceResponse.diagnosis().hostDeclineReason(),
                                serviceResponse.diagnosis().terminalDeclineReason()
                        ) : null)
                .build();
    }

    /**
     * Failures produce the identical Result and log entry, so callers distinguish outcomes by the
     * state taken from overallResultType.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(final CardServiceResponse serviceResponse) {
        return convertServiceResponseToSuccessResult(serviceResponse);
    }

    public static class Builder extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<SaleOpiChStateMachine, Builder, CardServiceResponse> {

        @Override
        protected SaleOpiChStateMachine createConstruction() {
            return new SaleOpiChStateMachine();
        }

        /**
         * A null argument leaves the field null, and getServiceRequest then writes no shift
         * number. The method returns this for chaining.
         */
        public Builder shiftNumber(final Integer shiftNumber) {
            // construction is the instance created by createConstruction, so the value lands on
            // the machine that getServiceRequest later reads.
            construction.shiftNumber = shiftNumber;
            return this;
        }
    }
}
