/*
 * Builds a card refund request for the terminal from the current payment and turns the terminal's
 * card service response into a payment result. The base state machine calls getServiceRequest to
 * produce the outgoing request. It then uses the signature and identification hooks to decide on
 * follow-up prompts, and calls one of the two convert methods once a response arrives. Optional
 * payment fields are copied onto the shared posData object in the context before that same object
 * is attached to the request. Success and failure responses produce the same result shape, so
 * callers always receive decline details when the terminal supplies a diagnosis.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class RefundStateMachine extends AbstractOpiNlStateMachine<RefundStateMachine, CardServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        Payment payment = context.payment();
        // The timestamp, merchant reference and shop location are copied only when present, so any
        // values already on the shared posData are left untouched when the payment has none.
        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            context.posData().posTimeStamp(payment.posTimestamp());
        }
        if(StringUtils.isNotEmpty(payment.merchantReference())){
            context.posData().merchantReference(payment.merchantReference());
        }
        if(!ObjectUtils.isEmpty(payment.myCCVShopLocationId())){
            context.posData().myCCVShopLocationID(payment.myCCVShopLocationId());
        }
        // Unlike the optional fields above, the approval code is always overwritten with the
        // payment's transactionId, so the refund carries that identifier back to the terminal.
        context.posData().approvalCode(payment.transactionId());

        Money money = payment.amount();
        // The payment's requestId is reused when it is non-null and non-empty; for a null or empty
        // id a fresh one comes from Id.generate(). The amount is split into its ISO currency code
        // and value.
        return CardServiceRequest.builder()
                .requestType(RequestType.PAYMENT_REFUND.value())
                .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
                .requestId(payment.requestId() != null && !payment.requestId().isEmpty() ? payment.requestId() : Id.generate())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .referenceNumber(payment.referenceNumber())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse response) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        // Walks the response's tender and authorisation response through PropertyResolver and
        // falls back to false when no value results, so a missing branch means no merchant
        // signature is requested.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse response) {
        return false;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        // Logs the completed refund with the terminal type and the overall result value, so
        // declined refunds are logged too when the failure path delegates here.
        ElkLogger.instance().log(
                LogRequest.builder()
                        .transaction_type("refund")
                        .protocol(context().terminal().terminalType().toString())
                        .transaction_result(response.overallResultType().value())
                        .transaction_status(LogStatus.COMPLETED)
                        .type(LogType.TRANSACTION)
                        .build()
        );
        return Result.builder()
                .initialiseAsPaymentResult(PaymentDetails.fromCardServiceResponse(response))
                .withRequestType(response.requestType())
                .withState(response.overallResultType().value())
                .withTransactionDeclineInformation(response.diagnosis() != null ? new TransactionDeclineInformation(response.diagnosis().module(), response.diagnosis().hostDeclineReason(), response.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        // Failure responses are converted exactly like successes, because the state value already
        // records the terminal's overall result.
        return convertServiceResponseToSuccessResult(response);
    }

    @Override
    protected boolean includeEaaData() {
        return true;
    }

    /**
     * Supplies a fresh RefundStateMachine to the payment-flow builder base, which performs the
     * rest of the setup.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<RefundStateMachine, RefundStateMachine.Builder, CardServiceResponse> {
        @Override
        protected RefundStateMachine createConstruction() {
            return new RefundStateMachine();
        }
    }
}
