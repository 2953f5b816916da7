/*
 * Builds a card reservation request, including adjustments of an earlier reservation, and converts
 * the terminal's card service response into a payment result. getServiceRequest copies fields from
 * the payment onto the context's shared posData and attaches that posData to the request.
 * Supplying an approval code marks the request as an adjustment, and the payment token is passed
 * along only for adjustments. On a response, PaymentCardHelper fills card and transaction details
 * field by field, including host and POS correlation ids. Success and failure produce the same
 * result shape, with decline information when a diagnosis is present.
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
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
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

public class ReservationStateMachine extends AbstractOpiNlStateMachine<ReservationStateMachine, CardServiceResponse> {

    /**
     * Shared helper that copies single fields from the response into the card and details
     * builders.
     */
    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        Payment payment = context.payment();

        Money money = payment.amount();

        // A non-null approval code identifies an earlier reservation, so the request is flagged as
        // an adjustment of it.
        if(payment.approvalCode() != null){
            context.posData().approvalCode(payment.approvalCode()).adjustment(true);
        }
        // The token is sent only when it is non-empty and posData's adjustment flag is set, which
        // the step above does whenever an approval code was given; a new reservation with a token
        // does not send it.
        if(!ObjectUtils.isEmpty(payment.token()) && Boolean.TRUE.equals(context.posData().adjustment())){
            context.posData().token(payment.token());
        }
        // The timestamp and shop location are copied only when present and otherwise leave any
        // existing posData values in place.
        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            context.posData().posTimeStamp(payment.posTimestamp());
        }
        if(!ObjectUtils.isEmpty(payment.myCCVShopLocationId())){
            context.posData().myCCVShopLocationID(payment.myCCVShopLocationId());
        }
        // The merchant reference is always written, even when the payment has none, so an earlier
        // posData value is replaced.
        context.posData().merchantReference(payment.merchantReference());

        // The payment's requestId is reused when non-null and non-empty, otherwise Id.generate()
        // supplies one. The amount is sent as ISO currency code plus value.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_RESERVATION.value())
                .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
                .requestId(payment.requestId() != null && payment.requestId().length() > 0 ? payment.requestId() : Id.generate())
                .workstationId(context().workstationId())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        // Each of these three prompt checks reads the matching flag from the tender's
        // authorisation response through PropertyResolver and defaults to false when no value is
        // resolved.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        // Logs the completed reservation with the terminal type and the overall result, for
        // declined reservations as well, since the failure path delegates here.
        ElkLogger.instance().log(
                LogRequest.builder()
                .transaction_type("reservation")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(response.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());
        // The circuit and masked number are collected into a PaymentCard before the details
        // builder is created, because the details take the finished card.
        PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();
        paymentCardHelper.convertCardCircuit(response, paymentCardBuilder);
        paymentCardHelper.convertMaskedCardNumber(response, paymentCardBuilder);
        // Request id and workstation id come from the response itself, unlike a repeated message,
        // which reads them from an original header.
        PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder = PaymentDetails.builder()
                .paymentCard(paymentCardBuilder.build())
                .requestId(response.requestId())
                .workstationId(response.workstationId());
        paymentCardHelper.convertStan(response, paymentDetailsBuilder);
        paymentCardHelper.convertTerminalId(response, paymentDetailsBuilder);
        paymentCardHelper.convertCurrency(response, paymentDetailsBuilder);
        paymentCardHelper.convertAmount(response, paymentDetailsBuilder);
        paymentCardHelper.convertTimeStamp(response, paymentDetailsBuilder);
        paymentCardHelper.convertApprovalCode(response, paymentDetailsBuilder);
        paymentCardHelper.convertAcquirerBatch(response, paymentDetailsBuilder);
        paymentCardHelper.convertToken(response, paymentDetailsBuilder);
        paymentCardHelper.convertCardToken(response, paymentDetailsBuilder);
        // The host and POS correlation ids are copied here as well, along with the card token and
        // token.
        paymentCardHelper.convertHostCorrelationID(response, paymentDetailsBuilder);
        paymentCardHelper.convertPosCorrelationID(response, paymentDetailsBuilder);

        return Result.builder()
                .initialiseAsPaymentResult(paymentDetailsBuilder.build())
                .withRequestType(response.requestType())
                .withState(response.overallResultType().value())
                .withTransactionDeclineInformation(response.diagnosis() != null ? new TransactionDeclineInformation(response.diagnosis().module(), response.diagnosis().hostDeclineReason(), response.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        // Failure responses reuse the success conversion, since the state value already carries
        // the terminal's overall result.
        return convertServiceResponseToSuccessResult(response);
    }

    @Override
    protected boolean includeEaaData() {
        // Answers true to the base class's includeEaaData query for reservation requests.
        return true;
    }

    /**
     * Hands a fresh ReservationStateMachine to the payment-flow builder base, which configures it.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<ReservationStateMachine, ReservationStateMachine.Builder, CardServiceResponse> {
        @Override
        protected ReservationStateMachine createConstruction() {
            return new ReservationStateMachine();
        }
    }
}
