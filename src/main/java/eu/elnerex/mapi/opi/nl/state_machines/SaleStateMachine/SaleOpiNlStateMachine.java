/*
 * Runs a card-payment (sale) exchange over the OPI NL protocol as one concrete state machine on
 * top of AbstractOpiNlStateMachine. The base class calls getServiceRequest to build a
 * CardServiceRequest from the context's payment, POS data and private data. It then passes the
 * decoded CardServiceResponse back through the hooks here: the signature and identification
 * checks, conversion to a Result, and card UID reporting before the result is returned. A
 * delivery-box device request is answered only after the delegate reports whether goods were
 * delivered. The optional shift number is set through the nested Builder before the machine runs.
 */
package eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.PaymentCardHelper;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.RequestCardCircuitCollection;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.stream.Collectors;

public class SaleOpiNlStateMachine extends AbstractOpiNlStateMachine<SaleOpiNlStateMachine, CardServiceResponse> {

    /**
     * Optional shift number set by Builder.shiftNumber; while it is null, no shift number is
     * written into the POS data.
     */
    private Integer shiftNumber;
    /**
     * Copies individual card and payment fields from a response into the PaymentCard and
     * PaymentDetails builders; one helper is created per machine instance.
     */
    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();

    /**
     * Fills the context's POS data in place and the private data builder from the payment, each
     * only when its field is present, then builds a CARD_PAYMENT request. The request carries the
     * same POS data object, so whatever was set on it here is what gets sent.
     */
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        final Payment payment = context.payment();
        final Money money = payment.amount();

        final PrivateData.PrivateDataBuilder privateDataBuilder = context().privateData();
        final CardServiceRequest.CardServiceRequestBuilder<?, ?> cardServiceRequestBuilder = CardServiceRequest.builder();

        // The integer is sent as text, so a shift number of 7 becomes "7".
        if (shiftNumber != null) {
            context.posData().shiftNumber(String.valueOf(shiftNumber));
        }

        if (payment != null && !ObjectUtils.isEmpty(payment.acquirerDiscretionaryData())) {
            context.posData().acquirerDiscretionaryData(payment.acquirerDiscretionaryData());
        }

        if (payment.approvalCode() != null) {
            context.posData().approvalCode(payment.approvalCode());
        }

        if (ObjectUtils.isNotEmpty(payment.eReceiptAdditionalTextRequests())) {
            privateDataBuilder.eReceiptAdditionalText(payment.eReceiptAdditionalTextRequests());
        }

        if (ObjectUtils.isNotEmpty(payment.germanEichrecht())) {
            privateDataBuilder.germanEichrecht(payment.germanEichrecht());
        }

        if (context.terminal() != null && ObjectUtils.isNotEmpty(context().terminal().terminalDisplayText())) {
            privateDataBuilder.terminalDisplayText(context().terminal().terminalDisplayText());
        }

        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            context.posData().posTimeStamp(payment.posTimestamp());
        }

        if (!ObjectUtils.isEmpty(payment.token())) {
            context.posData().token(payment.token());
        }

        // Explicit card circuits take precedence. When that list is non-empty, each circuit is
        // reduced to its value() in an unmodifiable list. Only otherwise is the raw
        // cardCircuitCollection passed through. If both are empty, no collection is requested.
        if (payment.cardCircuitCollectionRequest() != null) {
            if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuits())) {
                cardServiceRequestBuilder.requestCardCircuitCollection(new RequestCardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuits().stream().map(cardCircuit -> cardCircuit.value()).collect(Collectors.toUnmodifiableList())));
            } else  if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuitCollection())) {
                cardServiceRequestBuilder.requestCardCircuitCollection(new RequestCardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuitCollection()));
            }
        }

        if (!ObjectUtils.isEmpty(payment.myCCVShopLocationId())) {
            context.posData().myCCVShopLocationID(payment.myCCVShopLocationId());
        }

        // Unlike the fields above, the merchant reference is set unconditionally, so a null
        // reference is written too.
        context.posData().merchantReference(payment.merchantReference());

        // A null or empty payment request id is replaced by a freshly generated Id, so an empty
        // string is never sent as the id. The amount goes out as the ISO currency code plus the
        // Money value.
        return cardServiceRequestBuilder
                .requestType(RequestType.CARD_PAYMENT.value())
                .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
                .requestId((payment.requestId() != null && payment.requestId().length() > 0) ? payment.requestId() : Id.generate())
                .workstationId(context().workstationId())
                .privateData(privateDataBuilder.build())
                .referenceNumber(payment.referenceNumber())
                .posData(context.posData())
                .build();
    }

    /**
     * Answers the pending device request only once the delegate's callback reports delivery: true
     * leads to a success device response and false to a failure one. The request is read before
     * the delegate is called, so the later answer is tied to that request object.
     */
    @Override
    public void processDeliveryBoxOutput() {
        final DeviceRequest request = context().deviceRequest();
        context().delegate().onDeliverGoodsOrServices(delivered -> answering(request, () -> {
           if (delivered) {
              handleSuccessDeviceResponse();
           } else {
               handleFailureDeviceResponse();
           }
        }));
    }

    @Override
    protected void handleReturningResult() {
        // The card UID is passed to the delegate only when the response has a flexo element; in
        // either case the base class then finishes returning the result.
        if (context().serviceResponse().flexo() != null) {
            context().delegate().cardUID(getCardUIDFromCardServiceResponse(context().serviceResponse()));
        }

        super.handleReturningResult();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        // The getter chain is wrapped in a PropertyExpression and resolved by PropertyResolver;
        // whenever that yields no value, the answer defaults to false.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
           @Override
           public Boolean execute() {
               return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
           }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        // Same resolution as for the customer signature, reading the merchant flag of the
        // authorisation response and defaulting to false.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        // Same resolution again for the identification flag, defaulting to false when no value is
        // resolved.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
            }
        }).orElse(Boolean.FALSE);
    }

    /**
     * Builds the card sub-object first and then the payment details, with each optional field
     * copied by the helper. It then logs the sale and wraps everything in a payment Result.
     */
    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {
        final PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();
        paymentCardHelper.convertCardCircuit(serviceResponse, paymentCardBuilder);
        paymentCardHelper.convertMaskedCardNumber(serviceResponse, paymentCardBuilder);

        final PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder = PaymentDetails.builder()
                .paymentCard(paymentCardBuilder.build())
                .requestId(serviceResponse.requestId())
                .workstationId(serviceResponse.workstationId());
        paymentCardHelper.convertStan(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertTerminalId(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertCurrency(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertAmount(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertTimeStamp(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertApprovalCode(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertAcquirerBatch(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertToken(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertCardToken(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertHostCorrelationID(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertPosCorrelationID(serviceResponse, paymentDetailsBuilder);

        // The log entry is always COMPLETED, whatever the overall result, because failure
        // responses also pass through this method.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("sale")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(serviceResponse.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());

        // The state is the overall result value, so a declined sale still yields a payment result.
        // Decline information from the diagnosis module, host and terminal reasons is attached
        // only when a diagnosis is present.
        return Result.builder()
                .initialiseAsPaymentResult(paymentDetailsBuilder.build())
                .withState(serviceResponse.overallResultType().value())
                .withTransactionDeclineInformation(serviceResponse.diagnosis() != null ? new TransactionDeclineInformation(serviceResponse.diagnosis().module(), serviceResponse.diagnosis().hostDeclineReason(), serviceResponse.diagnosis().terminalDeclineReason()) : null)
                .withRequestType(serviceResponse.requestType())
                .build();
    }

    /**
     * Failures are converted exactly like successes; the outcome is carried by the overall result
     * value and the diagnosis.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
        return convertServiceResponseToSuccessResult(serviceResponse);
    }

    /**
     * Opts the sale flow in to the EAA data handling of the base class.
     */
    @Override
    protected boolean includeEaaData() {
        return true;
    }

    /**
     * Creates the machine through createConstruction and lets the caller set the shift number on
     * it before building.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<SaleOpiNlStateMachine, SaleOpiNlStateMachine.Builder, CardServiceResponse> {

        @Override
        protected SaleOpiNlStateMachine createConstruction() {
            return new SaleOpiNlStateMachine();
        }

        /**
         * Writes straight into the instance under construction; passing null leaves the shift
         * number out of the request.
         */
        public Builder shiftNumber(final Integer shiftNumber) {
            construction.shiftNumber = shiftNumber;
            return this;
        }
    }
}
