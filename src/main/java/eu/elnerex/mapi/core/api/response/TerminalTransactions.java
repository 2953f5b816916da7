/*
 * Holds one card circuit's payment count, acquirer and Money amount, all set only by the
 * constructor because the class has no setters.
 */
package eu.elnerex.mapi.core.api.response;

import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Money;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@ToString
@Getter
@Accessors(fluent = true)
public class TerminalTransactions {
    private CardCircuit cardCircuit;
    private int numberOfPayments;
    private String acquirer;
    private Money amount;

    public TerminalTransactions(CardCircuit cardCircuit, int numberOfPayments, String acquirer, Money amount) {
        this.cardCircuit = cardCircuit;
        this.numberOfPayments = numberOfPayments;
        this.acquirer = acquirer;
        this.amount = amount;
    }

    public CardCircuit getCardCircuit() {
        return cardCircuit;
    }

    public int getNumberOfPayments() {
        return numberOfPayments;
    }

    public String getAcquirer() {
        return acquirer;
    }

    public Money getAmount() {
        return amount;
    }
}
