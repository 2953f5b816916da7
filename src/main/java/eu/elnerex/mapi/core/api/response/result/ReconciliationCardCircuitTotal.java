/*
 * Holds one reconciliation line: a money total, its card circuit, a payment type and how many
 * payments went into it, all set once by the constructor.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Money;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class ReconciliationCardCircuitTotal {
    private Money amount;
    private CardCircuit cardCircuit;
    private String PaymentType;
    private int numberPayments;

    public ReconciliationCardCircuitTotal(Money amount, CardCircuit cardCircuit, String paymentType, int numberPayments) {
        this.amount = amount;
        this.cardCircuit = cardCircuit;
        // The field and the parameter differ only in case, so they are separate names and no this.
        // is needed here.
        PaymentType = paymentType;
        this.numberPayments = numberPayments;
    }

    public Money amount() {
        return this.amount;
    }

    public CardCircuit cardCircuit() {
        return cardCircuit;
    }

    public String PaymentType() {
        return PaymentType;
    }

    public int numberPayments() {
        return numberPayments;
    }
}
