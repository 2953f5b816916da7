/*
 * Supplies the refund-specific steps to AbstractOpiNlStateMachine. It builds a PAYMENT_REFUND
 * CardServiceRequest from the payment in the context and reads replies as CardServiceResponse. It
 * never asks for customer identification or a customer signature, and asks for a merchant
 * signature only when the response sets that flag. Successful and failed replies become the same
 * kind of Result, with optional tracking token and decline details. PaymentService.doRefund
 * creates it through the nested Builder.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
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

import org.apache.commons.lang3.StringUtils;

public class RefundStateMachine extends AbstractOpiNlStateMachine<RefundStateMachine, CardServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext context) {

        // The POS timestamp is copied only when it is non-empty. Otherwise posData keeps whatever
        // timestamp it already holds.
        if (StringUtils.isNotEmpty(context.payment().posTimestamp())) {
            context.posData().posTimeStamp(context.payment().posTimestamp());
        }

        var amount = context.payment().amount();

        // The amount is sent as its currency code together with its value. An absent or empty
        // request id is replaced by Id.generate(), and the payment's transactionId is sent as the
        // approval code in posData.
        return CardServiceRequest.builder()
                .requestType(RequestType.PAYMENT_REFUND.value())
                .totalAmount(new TotalAmount(amount.currency().getCurrencyCode(), amount.value()))
                .requestId(context.payment().requestId() != null && context.payment().requestId().length() > 0 ?
                        context.payment().requestId() : Id.generate())
                .workstationId(context.workstationId())
                .posData(context.posData().approvalCode(context.payment().transactionId()))
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerIdentification(final CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestCustomerSignature(final CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(final CardServiceResponse serviceResponse) {
        // Follows tender, then authorisationResponse, then requestMerchantSignature. When the
        // resolver yields no value, the result is false.
        return PropertyResolver.resolve(() -> serviceResponse
                .tender()
                .authorisationResponse()
                .requestMerchantSignature()).orElse(Boolean.FALSE);
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(final CardServiceResponse serviceResponse) {
        // Also runs for failed replies, because the failure conversion delegates here, so those
        // are logged as COMPLETED with their overall result type.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("refund")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(serviceResponse.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());
        // A token is built only when both privateData and its tokenItem are present. Otherwise the
        // result carries null.
        TrackingToken trackingToken = (serviceResponse.privateData() != null && serviceResponse.privateData()
                .tokenItem() != null)
                ?
                TrackingToken.builder().token(serviceResponse.privateData().tokenItem().token())
                        .tokenPurpose(serviceResponse.privateData().tokenItem().tokenPurpose())
                        .build()
                :
                null;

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

    @Override
    protected Result convertServiceResponseToFailureResult(final CardServiceResponse serviceResponse) {
        // Failed replies are converted in exactly the same way as successful ones, so the caller
        // tells them apart by the state taken from overallResultType.
        return convertServiceResponseToSuccessResult(serviceResponse);
    }

    /**
     * Only createConstruction is supplied here, returning the empty instance that the inherited
     * payment-flow builder steps then configure.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<RefundStateMachine, Builder, CardServiceResponse> {

        @Override
        protected RefundStateMachine createConstruction() {
            return new RefundStateMachine();
        }
    }
}
