/*
 * Describes a shift's transactions: the shift date and number, a status, the clerk, the first and
 * last transaction dates, and a list of TerminalTransactions entries. Values come from the
 * all-args constructor; the no-arg one leaves every reference field null and shiftNumber 0. Fluent
 * Lombok getters and the explicit getX methods read the same fields.
 */
package eu.elnerex.mapi.core.api.response;

import java.util.List;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@ToString
@Getter
@Accessors(fluent = true)
public class TransactionOverview {
    private String dateOfShift;
    private int shiftNumber;

    private TransactionOverviewStatus status;
    private String clerkID;
    private String firstTransactionDate;
    private String lastTransactionDate;
    private List<TerminalTransactions> terminalTransactions;

    public TransactionOverview(String dateOfShift, int shiftNumber, TransactionOverviewStatus status, String clerkID, String firstTransactionDate, String lastTransactionDate, List<TerminalTransactions> terminalTransactions) {
        this.dateOfShift = dateOfShift;
        this.shiftNumber = shiftNumber;
        this.status = status;
        this.clerkID = clerkID;
        this.firstTransactionDate = firstTransactionDate;
        this.lastTransactionDate = lastTransactionDate;
        // Stores the caller's list reference itself, so later changes to that list show up in this
        // overview and in its toString.
        this.terminalTransactions = terminalTransactions;
    }

    public TransactionOverview() {
    }

    public String getDateOfShift() {
        return dateOfShift;
    }

    public int getShiftNumber() {
        return shiftNumber;
    }

    public TransactionOverviewStatus getStatus() {
        return status;
    }

    public String getClerkID() {
        return clerkID;
    }

    public String getFirstTransactionDate() {
        return firstTransactionDate;
    }

    public String getLastTransactionDate() {
        return lastTransactionDate;
    }

    public List<TerminalTransactions> getTerminalTransactions() {
        return terminalTransactions;
    }
}
