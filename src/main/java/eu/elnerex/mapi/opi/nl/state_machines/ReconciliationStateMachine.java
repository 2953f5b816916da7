/*
 * Runs a terminal reconciliation, optionally with period closure and a shift number, and turns the
 * reply into an administration Result. getServiceRequest chooses the request type from withClosure
 * and writes any shift number into the context's pos data before attaching it. The success and
 * failure converters each log the terminal action first. On success the reconciliation data is
 * mapped into a TransactionOverview with one TerminalTransactions entry per circuit total.
 * Customer identification and both signature checks always return false.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.TerminalTransactions;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.TransactionOverviewStatus;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CircuitTotal;
import eu.elnerex.mapi.opi.nl.transfer_objects.Reconciliation;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class ReconciliationStateMachine
    extends
    AbstractOpiNlStateMachine<ReconciliationStateMachine, ServiceResponse> {

  /**
   * False by default, which sends a plain RECONCILIATION; true sends RECONCILIATION_WITH_CLOSURE.
   */
  private boolean withClosure = false;
  /**
   * Null means no shift number is put into the pos data.
   */
  private Integer shiftNumber;

  public static class Builder
      extends
      AbstractAdministrationFlowBuilder<ReconciliationStateMachine, ReconciliationStateMachine.Builder, ServiceResponse> {

    public Builder withClosure(boolean withClosure) {
      this.construction.withClosure = withClosure;
      return this;
    }

    public Builder shiftNumber(Integer shiftNumber) {
      this.construction.shiftNumber = shiftNumber;
      return this;
    }

    @Override
    protected ReconciliationStateMachine createConstruction() {
      return new ReconciliationStateMachine();
    }
  }

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {

    // The number is sent as text; for example, shift 7 becomes "7" in the pos data.
    if (this.shiftNumber != null) {
      context.posData().shiftNumber(String.valueOf(this.shiftNumber));
    }

    return ServiceRequest.builder()
        .requestType(
            (withClosure
                ? RequestType.RECONCILIATION_WITH_CLOSURE
                : RequestType.RECONCILIATION
            ).value()
        )
        .workstationId(context.workstationId())
        .posData(context.posData())
        .privateData(context.privateData().build())
        .build();
  }

  @Override
  protected Class<ServiceResponse> getServiceResponseClass() {
    return ServiceResponse.class;
  }

  /**
   * Logs "period closing" or "transaction overview", depending on withClosure, then builds the
   * administration result from the reconciliation.
   */
  @Override
  protected Result convertServiceResponseToSuccessResult(ServiceResponse response) {

    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type(withClosure ? "period closing": "transaction overview")
        .protocol(context().terminal().terminalType().toString())
        .terminal_action_result(response.overallResultType().value())
        .terminal_action_status(LogStatus.COMPLETED)
        .type(LogType.TERMINAL_ACTION)
        .build()
    );

    return Result.builder()
        .initialiseAsAdministrationResult(returnTransactionOverview(response.reconciliation()))
        .withRequestType(response.requestType())
        .withState(response.overallResultType().value())
        .build();
  }

  /**
   * A null reconciliation yields an empty TransactionOverview. Otherwise the shift number goes
   * through Integer.parseInt, which throws NumberFormatException on non-numeric text. The status
   * is upper-cased before TransactionOverviewStatus.valueOf, which throws IllegalArgumentException
   * when no constant matches.
   */
  private TransactionOverview returnTransactionOverview(Reconciliation reconciliation) {

    if (reconciliation != null) {
      return new TransactionOverview(
          reconciliation.dateOfShift(),
          Integer.parseInt(reconciliation.shiftNumber()),
          TransactionOverviewStatus.valueOf(reconciliation.status().toUpperCase()),
          reconciliation.clerkID(),
          reconciliation.firstTransactionDate(),
          reconciliation.lastTransactionDate(),
          this.terminalTransactions(reconciliation.circuitTotals())
      );
    }
    return new TransactionOverview();
  }

  /**
   * Keeps the order of the circuit totals and returns an empty list when they are null. Each
   * payment count goes through Integer.parseInt, and each currency code through
   * Currency.getInstance, so malformed values throw.
   */
  private List<TerminalTransactions> terminalTransactions(List<CircuitTotal> circuitTotals) {

    List<TerminalTransactions> transactions = new ArrayList<>();

    if (circuitTotals != null) {
      for (CircuitTotal circuitTotal : circuitTotals) {
        transactions.add(
            new TerminalTransactions(
                CardCircuit.from(circuitTotal.cardCircuit()),
                Integer.parseInt(circuitTotal.numberOfPayments()),
                circuitTotal.acquirer(),
                new Money(
                    circuitTotal.totalAmount().amount(),
                    Currency.getInstance(circuitTotal.totalAmount().currency())
                )
            )
        );
      }
    }
    return transactions;
  }

  /**
   * Logs the same way as the success path, but the result has no transaction overview; only the
   * request type and state are kept.
   */
  @Override
  protected Result convertServiceResponseToFailureResult(ServiceResponse response) {

    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type(withClosure ? "period closing": "transaction overview")
        .protocol(context().terminal().terminalType().toString())
        .terminal_action_result(response.overallResultType().value())
        .terminal_action_status(LogStatus.COMPLETED)
        .type(LogType.TERMINAL_ACTION)
        .build()
    );

    return Result.builder()
        .initialiseAsAdministrationResult()
        .withRequestType(response.requestType())
        .withState(response.overallResultType().value())
        .build();
  }

  /**
   * Reconciliation never asks for customer identification or signatures, so all three checks
   * return false.
   */
  @Override
  protected boolean requestCustomerIdentification(ServiceResponse serviceResponse) {
    return false;
  }

  @Override
  protected boolean requestCustomerSignature(ServiceResponse serviceResponse) {
    return false;
  }

  @Override
  protected boolean requestMerchantSignature(ServiceResponse serviceResponse) {
    return false;
  }
}
