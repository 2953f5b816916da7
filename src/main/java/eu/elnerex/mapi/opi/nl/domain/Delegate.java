package eu.elnerex.mapi.opi.nl.domain;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;

import java.util.function.Consumer;

/**
 * What a state machine tells its caller (context().delegate()). Display, audio, card UID and
 * cashier input come from TerminalOutputDelegate; OpiPaymentDelegate and
 * OpiPaymentAdministrationDelegate pass everything on to the app's delegate.
 */
public interface Delegate extends TerminalOutputDelegate, ErrorDelegate {

    void onResult(Result result);

    void askCustomerIdentification(Callback callback);

    void askMerchantSignature(Callback callback);

    void askCustomerSignature(Callback callback);

    void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt);

    void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt);

    void printJournalReceipt(PaymentReceipt paymentReceipt);

    void printDccOffer(PaymentReceipt paymentReceipt);

    void storeEJournal(String eJournal);

    void eReceipt(EReceiptRequest eReceipt);

    void onDeliverGoodsOrServices(Consumer<Boolean> delivered);
}
