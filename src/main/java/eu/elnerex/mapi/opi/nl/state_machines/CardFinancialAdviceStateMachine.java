/*
 * Runs a card financial advice exchange with an OPI NL terminal. It turns the stored
 * FinancialAdviceRequest into a CardServiceRequest, parses the terminal's XML reply into the
 * shared context, and steps through identification, signature, receipt printing and e-journal
 * states. Each step hands its output to the token service delegate. The outcome is reported as a
 * success or an error token result before the machine moves to its stopping state. The Builder
 * must set the financial advice request before the machine builds its service request, because
 * that method reads the request without a null check.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.request.FinancialAdviceRequest;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.preAuthorisation.PreAuthReference;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceipt;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptAdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CardFinancialAdviceStateMachine extends AbstractOpiNlStateMachine<CardFinancialAdviceStateMachine, CardServiceResponse> {

    /**
     * Written only through Builder.financialAdviceRequest. getServiceRequest dereferences it and
     * its preAuthReferenceRequest and totalAmount without null checks, so it must be set before
     * the request is built.
     */
    private FinancialAdviceRequest financialAdviceRequest;

    private final List<EReceiptAdditionalText> additionalTextList = new ArrayList<>();

    /**
     * Fills the context's private data builder and POS data from the optional request fields, then
     * builds the card service request. An empty or null request id is replaced with Id.generate().
     * The amount is sent with its currency code, for example "EUR" for a euro Currency, beside the
     * value.
     */
    @Override
            protected AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext stateMachineContext) {

        // Private Data
        final PrivateData.PrivateDataBuilder privateDataBuilder = stateMachineContext.privateData()
                .environment(financialAdviceRequest.environment().value)
                .preAuthReference(new PreAuthReference(financialAdviceRequest.preAuthReferenceRequest().version(), financialAdviceRequest.preAuthReferenceRequest().authReference()));

        if (ObjectUtils.isNotEmpty(financialAdviceRequest.eReceiptAdditionalTextRequestList())) { // Add Extension for eReceipt additional data
            privateDataBuilder.eReceiptAdditionalText(financialAdviceRequest.eReceiptAdditionalTextRequestList());
        }

        if (ObjectUtils.isNotEmpty(financialAdviceRequest.germanEichrecht())) { // Add German legal requirements for register on vehicle fuel up completion
            privateDataBuilder.germanEichrecht(financialAdviceRequest.germanEichrecht());
        }

        if (financialAdviceRequest.financialAdviceCancellationReasonCode() != null) { // Add Aborted payment Reason code
            privateDataBuilder.reasonCode(financialAdviceRequest.financialAdviceCancellationReasonCode().reasonCode());
        }

        // This sets the merchant reference on the context's POS data before that same POS data is
        // attached to the request below, so the order matters.
        if (StringUtils.isNotEmpty(financialAdviceRequest.merchantReference())) {
            stateMachineContext.posData().merchantReference(financialAdviceRequest.merchantReference());
        }

        // The workstation id comes from context() and not from the stateMachineContext parameter.
        return CardServiceRequest.builder()
                .requestId(ObjectUtils.isNotEmpty(financialAdviceRequest.requestId()) ? financialAdviceRequest.requestId() : Id.generate())
                .requestType(RequestType.CARD_FINANCIAL_ADVICE.value())
                .totalAmount(new TotalAmount(financialAdviceRequest.totalAmount().currency().getCurrencyCode(), financialAdviceRequest.totalAmount().value()))
                .workstationId(context().workstationId())
                .posData(stateMachineContext.posData())
                .privateData(privateDataBuilder.build())
                .build();

    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    /**
     * PropertyResolver evaluates the chain tender, authorisationResponse, flag. An empty Optional
     * becomes false, so no signature is requested when the value is absent. The merchant signature
     * and identification checks below follow the same pattern.
     */
    @Override
    protected boolean requestCustomerSignature(final CardServiceResponse serviceResponse) {
        Optional<Boolean> requestCustomerSignature = PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
            }
        });
        return requestCustomerSignature.orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(final CardServiceResponse serviceResponse) {
        Optional<Boolean> requestMerchantSignature = PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        });
        return requestMerchantSignature.orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(final CardServiceResponse serviceResponse) {
        Optional<Boolean> requestCustomerIdentification = PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
            }
        });
        return requestCustomerIdentification.orElse(Boolean.FALSE);
    }

    @Override
    protected void handleCustomerDisplay() {
        // The main and sub text are sent only when the device request asks for customer display
        // output.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Terminal text lines go to the general delegate if one is set and otherwise to the token
        // service delegate, never to both. Each line is converted with TextLine::toCoreTextLine
        // first.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            if (ObjectUtils.isNotEmpty(context().delegate())) {
                context().delegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
            } else if (ObjectUtils.isNotEmpty(context().tokenServiceDelegate())) {
                context().tokenServiceDelegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
            }
        }
        // This runs whether or not text lines were shown above, so both kinds of output can appear
        // in one call. Any result is always sent through the token service delegate.
        processCashierDisplayOutputDeviceRequest().ifPresent(text -> context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(text)));
    }

    /**
     * Logs the outcome, then reports it. The result state comes from the overall result value.
     * Decline information is null when the response has no diagnosis. Both branches end by moving
     * to STOPPING_STATE_MACHINE.
     */
    @Override
    protected void handleReturningResult() {
        final CardServiceResponse cardServiceResponse = context().serviceResponse();
        String transactionType = "financial advice";
        String protocol = context().terminal().terminalType().toString();
        // The log entry is marked COMPLETED for every outcome. The actual result is carried in
        // transaction_result.
        ElkLogger.instance().log(LogRequest.builder().transaction_type(transactionType).protocol(protocol).transaction_result(cardServiceResponse.overallResultType().value()).transaction_status(LogStatus.COMPLETED).type(LogType.TRANSACTION).build());

        final TokenResult.TokenResultBuilder<?, ?> builder = TokenResult.builder()
                .state(ResultState.from(cardServiceResponse.overallResultType().value()))
                .requestId(cardServiceResponse.requestId())
                .requestType(cardServiceResponse.requestType())
                .transactionDeclineInformation(cardServiceResponse.diagnosis() != null ? new TransactionDeclineInformation(cardServiceResponse.diagnosis().module(), cardServiceResponse.diagnosis().hostDeclineReason(), cardServiceResponse.diagnosis().terminalDeclineReason()) : null);

        // Only SUCCESS takes this branch. Every other overall result is treated as an error. On
        // success the tender and its authorisation response are dereferenced directly to copy the
        // print suppression flags, the authorisation response and the card language code.
        if (OverallResultType.SUCCESS.equals(cardServiceResponse.overallResultType())) {
            final Tender tender = cardServiceResponse.tender();
            final TokenResult tokenResult = builder
                    .suppressPrintVat(tender.authorisationResponse().suppressPrintVat())
                    .suppressPrintAmount(tender.authorisationResponse().suppressPrintAmount())
                    .authorisationResponse(tender.authorisationResponse())
                    .cardLanguageCode(tender.languageCode())
                    .build();
            context().tokenServiceDelegate().onTokenSuccess(tokenResult);
        } else {
            final TokenResult tokenResult = builder.build();
            // When the delegate is the OPI core TokenServiceDelegate, it also receives
            // onTokenError with the core TokenResult type, carrying the same state, request id and
            // decline information.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
                ((TokenServiceDelegate) context().tokenServiceDelegate()).onTokenError(eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                        .state(ResultState.from(cardServiceResponse.overallResultType().value()))
                        .requestId(cardServiceResponse.requestId())
                        .transactionDeclineInformation(cardServiceResponse.diagnosis() != null ?
                                new TransactionDeclineInformation(cardServiceResponse.diagnosis().module(),
                                cardServiceResponse.diagnosis().hostDeclineReason(),
                                cardServiceResponse.diagnosis().terminalDeclineReason()) : null)
                        .build());
            }
            // onError is called for every non-success result, after onTokenError when that
            // applies. The error carries FINANCIAL_ADVICE_MESSAGES_FAILED and the token result
            // built above.
            context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FINANCIAL_ADVICE_MESSAGES_FAILED, tokenResult));
        }

        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    private void startStateMachine() {
        start();
    }

    /**
     * Parses the terminal message into a CardServiceResponse and stores it in the context.
     * handleReturningResult and the signature checks later read it from there. It then calls
     * nextState for receipt printing, and then for customer identification if requested or
     * otherwise for signature.
     */
    @Override
    protected void handleServiceResponse() {

        final CardServiceResponse cardServiceResponse = xmlMapper.convertToInstance(context().newTerminalMessageText(), getServiceResponseClass());
        context().serviceResponse(cardServiceResponse);

        nextState(OpiNlStateMachineStateType.PRINTING_RECEIPTS_AND_STORING_E_JOURNAL);

        if (requestCustomerIdentification(cardServiceResponse)) {
            nextState(OpiNlStateMachineStateType.ASKING_CUSTOMER_IDENTIFICATION);
        } else {
            nextState(OpiNlStateMachineStateType.ASKING_SIGNATURE);
        }
    }

    @Override
    protected void handleStoreEJournal() {
        // Hands the context's e-journal to the delegate unchanged.
        context().tokenServiceDelegate().storeEJournal(context().eJournal());
    }

    @Override
    protected void handlePrintJournalReceipt() {
        // The journal, merchant and customer receipts all go through paymentReceipt, so they share
        // one text line conversion.
        context().tokenServiceDelegate().printJournalReceipt(paymentReceipt(context().journalReceipt()));
    }

    @Override
    protected void handlePrintMerchantReceipt() {
        context().tokenServiceDelegate().printMerchantReceiptAndSignature(paymentReceipt(context().merchantReceipt()));
    }

    @Override
    protected void processEReceipt() {
        // Reads the e-receipt from the device request output without a null check. It forwards its
        // URL and status, with null as the third EReceiptRequest argument.
        final EReceipt eReceipt = context().deviceRequest().output().eReceipt();
        context().tokenServiceDelegate().eReceipt(new EReceiptRequest(eReceipt.url(), eReceipt.status(), null));
    }

    @Override
    protected void handlePrintCustomerReceipt() {
        context().tokenServiceDelegate().printCustomerReceiptAndSignature(paymentReceipt(context().customerReceipt()));
    }

    /**
     * Wraps the lines produced by convertTextlines as the receipt's formatted text lines.
     */
    private PaymentReceipt paymentReceipt(final List<TextLine> textLines) {
        return PaymentReceipt.builder()
                .formattedTextLines(convertTextlines(textLines))
                .build();
    }

    /**
     * Supplies a new CardFinancialAdviceStateMachine through createConstruction. Its extra setter
     * writes the request straight into that instance.
     */
    public static class Builder extends AbstractTokenFlowBuilder<CardFinancialAdviceStateMachine, Builder, CardServiceResponse> {

        @Override
        protected CardFinancialAdviceStateMachine createConstruction() {
            return new CardFinancialAdviceStateMachine();
        }

        /**
         * Returns this so the call can be chained with the other builder setters.
         */
        public Builder financialAdviceRequest(final FinancialAdviceRequest financialAdviceRequest) {
            construction.financialAdviceRequest = financialAdviceRequest;
            return this;
        }
    }

}
