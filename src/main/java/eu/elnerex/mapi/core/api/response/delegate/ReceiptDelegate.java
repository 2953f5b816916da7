package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;

/**
 * The receipt callbacks that TerminalDelegate, PaymentDelegate and TokenDelegate share, kept in one
 * place so a class may implement several of them. All are no-ops by default.
 */
public interface ReceiptDelegate {
    default void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
    }

    default void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
    }

    default void printDccOffer(PaymentReceipt paymentReceipt) {
    }

    default void printJournalReceipt(PaymentReceipt paymentReceipt) {
    }

    default void storeEJournal(String eJournal) {
    }

    default void eReceipt(EReceiptRequest eReceipt) {
    }
}
