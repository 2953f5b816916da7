/*
 * Voids (reverses) an earlier payment. The request names the original transaction through posData:
 * its approval code, its token and the request type it had. The response becomes a payment result
 * the same way as a refund's; declines carry the terminal's diagnosis.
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
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class ReversalStateMachine extends AbstractOpiNlStateMachine<ReversalStateMachine, CardServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // posData is the context's own object and is filled in place, so the request below carries
        // these values, and anything not set here keeps what posData already had.
        Payment payment = context.payment();
        // Optional values are copied only when present, as in the refund.
        if (payment.approvalCode() != null) {
            context.posData().approvalCode(payment.approvalCode());
        }
        // The approval code is checked only for null, so an empty code is still copied; the token
        // check uses ObjectUtils.isEmpty, which also skips an empty string.
        if (!ObjectUtils.isEmpty(payment.token())) {
            context.posData().token(payment.token());
        }
        // The original transaction's request type travels as its wire value in relatedRequestType.
        if (payment.originalTransactionRequestType() != null) {
            context.posData().relatedRequestType(payment.originalTransactionRequestType().value());
        }
        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            context.posData().posTimeStamp(payment.posTimestamp());
        }
        if (StringUtils.isNotEmpty(payment.merchantReference())) {
            context.posData().merchantReference(payment.merchantReference());
        }
        if (!ObjectUtils.isEmpty(payment.myCCVShopLocationId())) {
            context.posData().myCCVShopLocationID(payment.myCCVShopLocationId());
        }

        // The payment's requestId is reused when it is non-null and non-empty; otherwise a newly
        // generated Id is used. The reference number is passed as it is, even when null.
        CardServiceRequest.CardServiceRequestBuilder<?, ?> builder = CardServiceRequest.builder()
                .requestType(RequestType.PAYMENT_REVERSAL.value())
                .requestId(payment.requestId() != null && !payment.requestId().isEmpty() ? payment.requestId() : Id.generate())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .referenceNumber(payment.referenceNumber());
        // A void may come without an amount; the original transaction names what is reversed.
        Money money = payment.amount();
        if (money != null) {
            // Example: a Money of 12.50 in euros becomes TotalAmount("EUR", 12.50), written as a
            // Currency attribute with the decimal text.
            builder.totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()));
        }
        return builder.build();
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
        // The result is false when the tender, the authorisation response or the flag itself is
        // missing, so the merchant is asked to sign only when the flag resolves to true.
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestMerchantSignature()).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse response) {
        return false;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        // Every converted response is logged as a completed void with the overall result, and this
        // includes responses sent through the failure conversion below.
        ElkLogger.instance().log(
                LogRequest.builder()
                        .transaction_type("void")
                        .protocol(context().terminal().terminalType().toString())
                        .transaction_result(response.overallResultType().value())
                        .transaction_status(LogStatus.COMPLETED)
                        .type(LogType.TRANSACTION)
                        .build()
        );
        // State is the overall result's value. Decline information is attached only when the
        // response has a diagnosis, built from its module, host decline reason and terminal
        // decline reason; otherwise it is null.
        return Result.builder()
                .initialiseAsPaymentResult(PaymentDetails.fromCardServiceResponse(response))
                .withRequestType(response.requestType())
                .withState(response.overallResultType().value())
                .withTransactionDeclineInformation(response.diagnosis() != null ? new TransactionDeclineInformation(response.diagnosis().module(), response.diagnosis().hostDeclineReason(), response.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        // Failures take the same conversion, so an approved reversal and a declined one differ
        // only in the result's state and decline information.
        return convertServiceResponseToSuccessResult(response);
    }

    @Override
    protected boolean includeEaaData() {
        return true;
    }

    public static class Builder extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<ReversalStateMachine, ReversalStateMachine.Builder, CardServiceResponse> {
        @Override
        protected ReversalStateMachine createConstruction() {
            // Each builder starts from a fresh machine; the machine declares no fields of its own
            // to configure.
            return new ReversalStateMachine();
        }
    }
}
