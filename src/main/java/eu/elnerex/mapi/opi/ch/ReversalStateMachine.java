/*
 * Supplies the hooks AbstractOpiNlStateMachine needs for a payment reversal: the outgoing
 * CardServiceRequest, the response class to parse, the three prompt flags, and the mapping of a
 * CardServiceResponse to a Result. Success and failure responses share one mapping, which also
 * logs the outcome under the transaction type "void". posData comes from the shared context and is
 * changed in place, so the values set here travel with it into the request.
 */
package eu.elnerex.mapi.opi.ch;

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
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.StringUtils;

/**
 * Sends a PAYMENT_REVERSAL card service request over OPI-CH and maps the terminal's
 * CardServiceResponse to a Result the same way as the refund.
 */
public class ReversalStateMachine extends AbstractOpiNlStateMachine<ReversalStateMachine, CardServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext context) {
        // The payment must be non-null, because it is dereferenced without a check on the lines
        // below.
        final Payment payment = context.payment();

        // A null or empty posTimestamp leaves posData's timestamp as it was.
        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            context.posData().posTimeStamp(payment.posTimestamp());
        }
        // The original transaction is named by its approval code and request type, when given.
        if (payment.transactionId() != null) {
            // The reversal sends payment.transactionId() as the approval code, while the sale
            // sends payment.approvalCode().
            context.posData().approvalCode(payment.transactionId());
        }
        if (payment.originalTransactionRequestType() != null) {
            // The enum is sent as its wire value from value(), not as its Java name.
            context.posData().relatedRequestType(payment.originalTransactionRequestType().value());
        }

        // requestId is reused when it has at least one character; when it is null or of length 0,
        // Id.generate() supplies a fresh one.
        CardServiceRequest.CardServiceRequestBuilder<?, ?> builder = CardServiceRequest.builder()
                .requestType(RequestType.PAYMENT_REVERSAL.value())
                .requestId(payment.requestId() != null && payment.requestId().length() > 0 ? payment.requestId() : Id.generate())
                .workstationId(context.workstationId())
                .posData(context.posData());
        // The amount is optional for a reversal. When it is null the request carries no
        // TotalAmount; otherwise it pairs the currency code, such as "EUR", with money.value().
        final Money money = payment.amount();
        if (money != null) {
            builder.totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()));
        }
        return builder.build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    /**
     * A reversal never prompts for customer identification, whatever the response carries.
     */
    @Override
    protected boolean requestCustomerIdentification(final CardServiceResponse serviceResponse) {
        return false;
    }

    /**
     * A reversal never prompts for a customer signature either.
     */
    @Override
    protected boolean requestCustomerSignature(final CardServiceResponse serviceResponse) {
        return false;
    }

    /**
     * Reads the flag along tender().authorisationResponse(); when resolve yields no value, the
     * answer is false.
     */
    @Override
    protected boolean requestMerchantSignature(final CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestMerchantSignature()).orElse(Boolean.FALSE);
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(final CardServiceResponse serviceResponse) {
        // Every response that reaches this method is logged with status COMPLETED, including
        // failures, which convertServiceResponseToFailureResult routes here.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("void")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(serviceResponse.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());

        // Decline information is attached only when the response has a diagnosis; otherwise it is
        // null.
        return Result.builder()
                .initialiseAsPaymentResult(PaymentDetails.fromCardServiceResponse(serviceResponse))
                .withRequestType(serviceResponse.requestType())
                .withState(serviceResponse.overallResultType().value())
                .withTransactionDeclineInformation(serviceResponse.diagnosis() != null ?
                        new TransactionDeclineInformation(
                                serviceResponse.diagnosis().module(),
                                serviceResponse.diagnosis().hostDeclineReason(),
                                serviceResponse.diagnosis().terminalDeclineReason()
                        ) : null)
                .build();
    }

    /**
     * Failures get exactly the same Result, so callers tell the outcomes apart by the state taken
     * from overallResultType.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(final CardServiceResponse serviceResponse) {
        return convertServiceResponseToSuccessResult(serviceResponse);
    }

    /**
     * createConstruction supplies the instance that this payment-flow builder configures.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<ReversalStateMachine, Builder, CardServiceResponse> {

        @Override
        protected ReversalStateMachine createConstruction() {
            return new ReversalStateMachine();
        }
    }
}
