/*
 * Drives a card pre-authorisation through the terminal flow. It builds a CardServiceRequest from
 * the request set on the builder, then parses the terminal's reply into the shared context, where
 * the display, receipt and result handlers later read it. getServiceRequest dereferences that
 * request without a null check, so it must be supplied before the flow starts; it also writes into
 * the context's shared private data and pos data. handleReturningResult logs the outcome, builds a
 * TokenResult, sends success or error callbacks to the token service delegate and always ends in
 * the stopping state.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.request.PreAuthorisationRequest;
import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class PreAuthorisationStateMachine
    extends AbstractOpiNlStateMachine<PreAuthorisationStateMachine, CardServiceResponse> {

  /**
   * Set only through the Builder. Its total amount and environment are read without null checks in
   * getServiceRequest; the other fields are optional.
   */
  private PreAuthorisationRequest preAuthorisationRequest;

  /**
   * Each setter writes into the instance from createConstruction and returns the builder, so calls
   * can be chained.
   */
  public static class Builder
      extends
      AbstractTokenFlowBuilder<PreAuthorisationStateMachine, PreAuthorisationStateMachine.Builder, CardServiceResponse> {

    public Builder preAuthorisationRequest(PreAuthorisationRequest preAuthorisationRequest) {
      this.construction.preAuthorisationRequest = preAuthorisationRequest;
      return this;
    }

    @Override
    protected PreAuthorisationStateMachine createConstruction() {
      return new PreAuthorisationStateMachine();
    }
  }

  /**
   * Optional values are added only when present. A token item is added only when a token purpose
   * is given, and it always uses the secret ID "Default". Terminal display text is added only when
   * non-empty. The minimum amount is passed as currency code plus value. The merchant reference
   * goes into the context's pos data, not into the request directly, and that same pos data object
   * is attached below.
   */
  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    final PrivateData.PrivateDataBuilder privateDataBuilder = context().privateData();
    if (preAuthorisationRequest.tokenPurpose() != null) {
      privateDataBuilder.tokenItem(TokenItem.builder()
          .tokenPurpose(preAuthorisationRequest.tokenPurpose().getValue())
          .secretID("Default")
          .build());
    }

    if (ObjectUtils.isNotEmpty(context().terminal().terminalDisplayText())) {
      privateDataBuilder.terminalDisplayText(context().terminal().terminalDisplayText());
    }

    if (preAuthorisationRequest.minimumAmount() != null) {
      privateDataBuilder.minimumDeliveryAmount(
          preAuthorisationRequest.minimumAmount().currency().getCurrencyCode(),
          preAuthorisationRequest.minimumAmount().value()
      );
    }

    if (StringUtils.isNotEmpty(preAuthorisationRequest.merchantReference())) {
      context.posData().merchantReference(preAuthorisationRequest.merchantReference());
    }

    // An empty or missing request ID is replaced by a freshly generated one, so every request sent
    // carries an ID.
    return CardServiceRequest.builder()
            .requestId(
                ObjectUtils.isNotEmpty(preAuthorisationRequest.requestId())
                    ? preAuthorisationRequest.requestId()
                    : Id.generate())
            .requestType(RequestType.CARD_PRE_AUTHORISATION.value())
            .totalAmount(new TotalAmount(
              preAuthorisationRequest.totalAmount().currency().getCurrencyCode(),
              preAuthorisationRequest.totalAmount().value())
            )
            .workstationId(context().workstationId())
            .referenceNumber(preAuthorisationRequest.referenceNumber())
            .privateData(privateDataBuilder
                .environment(preAuthorisationRequest.environment().value)
                .build())
            .posData(context.posData())
            .build();
  }

  @Override
  protected Class<CardServiceResponse> getServiceResponseClass() {
    return CardServiceResponse.class;
  }

  /**
   * The property chain runs inside a PropertyExpression; when resolve yields an empty Optional,
   * the answer is false.
   */
  @Override
  protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
    return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
          @Override
          public Boolean execute() {
            return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
          }
        })
        .orElse(Boolean.FALSE);
  }

  /**
   * Same pattern as the customer signature check, reading the merchant signature flag instead; an
   * empty result means false.
   */
  @Override
  protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
    return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
          @Override
          public Boolean execute() {
            return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
          }
        })
        .orElse(Boolean.FALSE);
  }

  /**
   * Decides the branch taken in handleServiceResponse: true leads to customer identification,
   * false to the signature step.
   */
  @Override
  protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
    return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
          @Override
          public Boolean execute() {
            return serviceResponse.tender().authorisationResponse()
                .requestCustomerIdentification();
          }
        })
        .orElse(Boolean.FALSE);
  }

  /**
   * Shows text only when the device request carries customer display output; otherwise nothing is
   * sent.
   */
  @Override
  protected void handleCustomerDisplay() {
    if (context().deviceRequest().hasCustomerDisplayOutput()) {
      context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(),
          customerDisplaySubText());
    }
  }

  /**
   * Shows the device request's text lines only when both the output and its lines are non-empty,
   * converting each to a core text line. Afterwards, any text from
   * processCashierDisplayOutputDeviceRequest is shown separately as a one-element list.
   */
  @Override
  protected void handleDisplayCashier() {
    if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(
        context().deviceRequest().output().textLines())) {
      if (ObjectUtils.isNotEmpty(context().delegate())) {
        context().tokenServiceDelegate()
            .showTerminalOutputLines(context().deviceRequest().output().textLines().stream()
                .map(TextLine::toCoreTextLine)
                .collect(Collectors.toList()));
      } else if (ObjectUtils.isNotEmpty(context().tokenServiceDelegate())) {
        context().tokenServiceDelegate()
            .showTerminalOutputLines(context().deviceRequest().output().textLines().stream()
                .map(TextLine::toCoreTextLine)
                .collect(Collectors.toList()));
      }
    }
    Optional<String> outputText = processCashierDisplayOutputDeviceRequest();
    outputText.ifPresent(text -> {
      context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(text));
    });
  }

  @Override
  protected void handleStoreEJournal() {
    context().tokenServiceDelegate().storeEJournal(context().eJournal());
  }

  @Override
  protected void handlePrintJournalReceipt() {
    context().tokenServiceDelegate()
        .printJournalReceipt(paymentReceipt(context().journalReceipt()));
  }

  @Override
  protected void handlePrintMerchantReceipt() {
    context().tokenServiceDelegate()
        .printMerchantReceiptAndSignature(paymentReceipt(context().merchantReceipt()));
  }

  @Override
  protected void handlePrintCustomerReceipt() {
    context().tokenServiceDelegate()
        .printCustomerReceiptAndSignature(paymentReceipt(context().customerReceipt()));
  }

  /**
   * Converts the context's receipt lines and wraps them as formatted lines in a PaymentReceipt;
   * the journal, merchant and customer receipt handlers all use it.
   */
  private PaymentReceipt paymentReceipt(List<TextLine> receiptLines) {
    return PaymentReceipt.builder().formattedTextLines(convertTextlines(receiptLines)).build();
  }

  @Override
  protected void handleReturningResult() {

    CardServiceResponse response = context().serviceResponse();

    ElkLogger.instance().log(LogRequest.builder()
        .transaction_type("pre authorisation")
        .protocol(context().terminal().terminalType().toString())
        .transaction_result(response.overallResultType().value())
        .transaction_status(LogStatus.COMPLETED)
        .type(LogType.TRANSACTION)
        .build()
    );

    // Fields shared by the success and failure paths. Decline information is attached only when
    // the response has a diagnosis; otherwise it is null.
    final TokenResult.TokenResultBuilder<?, ?> builder = TokenResult.builder()
        .requestType(response.requestType())
        .state(ResultState.from(response.overallResultType().value()))
        .requestId(response.requestId())
        .transactionDeclineInformation(
            response.diagnosis() != null
                ? new TransactionDeclineInformation(
                response.diagnosis().module(),
                response.diagnosis().hostDeclineReason(),
                response.diagnosis().terminalDeclineReason()
            )
                : null
        );

    // Only an overall result of SUCCESS takes this path; every other result, including null, goes
    // to the error branch.
    if (OverallResultType.SUCCESS.equals(response.overallResultType())) {

      TrackingToken trackingToken = null;
      final TokenItem tokenItem = response.privateData().tokenItem();
      final Tender tender = response.tender();
      // A tracking token exists only when the response's private data has a token item. The same
      // object is passed to both success callbacks below, and it stays null otherwise.
      if (tokenItem != null) {
        trackingToken = TrackingToken.builder()
            .tokenPurpose(tokenItem.tokenPurpose())
            .token(tokenItem.token())
            .build();
        builder.trackingToken(trackingToken);
      }

      // Money is built only when the tender has a total amount with a non-empty currency code,
      // because Currency.getInstance rejects codes it does not know. The pre-auth reference falls
      // back to null when absent.
      final TokenResult tokenResult = builder
          .totalAmount(tender.totalAmount() != null
                  && !StringUtils.isEmpty(tender.totalAmount().currency())
              ? new Money(
                  tender.totalAmount().amount(),
                  Currency.getInstance(tender.totalAmount().currency())
              )
              : null)
          .preAuthReference(
              response.privateData().preAuthReferenceRequest().orElse(null)
          )
          .authorisationResponse(tender.authorisationResponse())
          .cardLanguageCode(tender.languageCode())
          .build();
      // A delegate that is a TokenServiceDelegate first gets an extra callback carrying the core
      // token result. The general onTokenSuccess call below runs for every delegate.
      if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
        ((TokenServiceDelegate) context().tokenServiceDelegate()).onTokenSuccess(
            eu.elnerex.mapi.opi.core.token.TokenResult
                .builder()
                .requestId(response.requestId())
                .authorisationResponse(tender.authorisationResponse())
                .cardLanguageCode(tender.languageCode())
                .preAuthReference(response.privateData().preAuthReferenceRequest().orElse(null))
                .state(ResultState.from(response.overallResultType().value()))
                .trackingToken(trackingToken)
                .build()
        );
      }

      context().tokenServiceDelegate().onTokenSuccess(tokenResult);
    } else {
      // The failure result carries only the shared fields set above: request type, state, request
      // ID and any decline information.
      final TokenResult tokenResult = builder.build();
      if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
        ((TokenServiceDelegate) context().tokenServiceDelegate()).onTokenError(
            eu.elnerex.mapi.opi.core.token.TokenResult
                .builder()
                .state(ResultState.from(response.overallResultType().value()))
                .requestId(response.requestId())
                .transactionDeclineInformation(
                    response.diagnosis() != null
                        ? new TransactionDeclineInformation(
                        response.diagnosis().module(),
                        response.diagnosis().hostDeclineReason(),
                        response.diagnosis().terminalDeclineReason()
                    )
                        : null
                )
                .build()
        );
      }
      // The card UID is forwarded only when the stored response has flexo data.
      if (context().serviceResponse().flexo() != null) {
        context().tokenServiceDelegate()
            .cardUID(getCardUIDFromCardServiceResponse(response));
      }
      // Wraps the failure result in an Error with PRE_AUTHENTICATION_FAILED, so the delegate gets
      // both the error code and the details.
      context().tokenServiceDelegate().onError(
          new eu.elnerex.mapi.core.api.response.result.Error(
              MAPIError.PRE_AUTHENTICATION_FAILED,
              tokenResult)
      );
    }

    // Both branches reach this line, so the machine stops after reporting any outcome.
    nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
  }

  /**
   * Converts the terminal's XML text into a CardServiceResponse. It is stored in the context
   * before any state change because later handlers read it from there.
   */
  @Override
  protected void handleServiceResponse() {
    CardServiceResponse response = xmlMapper.convertToInstance(context().newTerminalMessageText(),
        getServiceResponseClass());
    context().serviceResponse(response);

    // The printing state is requested first. Then customer identification or signature is
    // requested, depending on the terminal's identification flag.
    nextState(OpiNlStateMachineStateType.PRINTING_RECEIPTS_AND_STORING_E_JOURNAL);
    if (requestCustomerIdentification(response)) {
      nextState(OpiNlStateMachineStateType.ASKING_CUSTOMER_IDENTIFICATION);
    } else {
      nextState(OpiNlStateMachineStateType.ASKING_SIGNATURE);
    }
  }

  /**
   * Always true for pre-authorisation.
   */
  @Override
  protected boolean includeEaaData() {
    return true;
  }
}
