/*
 * Wraps an app delegate as the OPI-NL machine's Delegate and moves every call across threads in up
 * to two hops. toApp posts a call to the main-loop scheduler, and callbacks the app invokes are
 * wrapped so that their continuation goes through toFlow. Output-only calls such as receipts,
 * display, audio and errors take only the first hop. Subclasses build onResult and their own
 * questions from the same two helpers.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.CashierInputCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.ReceiptDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.AudioOutput;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.opi.nl.domain.Delegate;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * What OpiPaymentDelegate and OpiPaymentAdministrationDelegate share: every callback reaches the
 * app's delegate on the Android main loop, and every answer the app gives back (proceed, input,
 * abort) runs on the flow's executor, since it makes the machine write to the terminal.
 */
abstract class OpiDelegateAdapter<D extends ErrorDelegate & TerminalOutputDelegate & SignatureDelegate & ReceiptDelegate> implements Delegate {

    /**
     * Protected so subclasses can reach the app delegate inside their toApp lambdas.
     */
    protected final D delegate;
    private final ExecutorService executorService;

    OpiDelegateAdapter(D delegate, ExecutorService executorService) {
        this.delegate = delegate;
        this.executorService = executorService;
    }

    /**
     * The app's method is handed to the main-loop scheduler rather than run on the caller's
     * thread; the method reference adapts the Runnable to the task type the scheduler's execute
     * takes.
     */
    protected void toApp(Runnable call) {
        AndroidMainLoopScheduler.instance().execute(call::run);
    }

    /**
     * With a SameThreadExecutorService the answer runs right here, on whatever thread the app
     * called back on.
     */
    protected void toFlow(Runnable answer) {
        executorService.execute(answer);
    }

    @Override
    public void askCustomerSignature(Callback callback) {
        // Two hops: the request goes to the app on the main loop, and the app's proceed is wrapped
        // so that callback.proceed runs on the flow's executor.
        toApp(() -> delegate.askCustomerSignature(() -> toFlow(callback::proceed)));
    }

    @Override
    public void askCashierInput(CashierInput input, InputCallback callback) {
        // Both ways the app can answer, input or abort, are wrapped, so neither reaches the
        // machine off the flow's executor.
        toApp(() -> delegate.askCashierInput(input, new InputCallback() {
            @Override
            public void passInput(CashierInputCallback answer) {
                toFlow(() -> callback.passInput(answer));
            }

            @Override
            public void abort() {
                toFlow(callback::abort);
            }
        }));
    }

    @Override
    public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
        // No answer is expected for receipts and journal or display output, so these take only the
        // hop to the app.
        toApp(() -> delegate.printCustomerReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
        toApp(() -> delegate.printMerchantReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void printJournalReceipt(PaymentReceipt paymentReceipt) {
        toApp(() -> delegate.printJournalReceipt(paymentReceipt));
    }

    @Override
    public void printDccOffer(PaymentReceipt paymentReceipt) {
        toApp(() -> delegate.printDccOffer(paymentReceipt));
    }

    @Override
    public void storeEJournal(String eJournal) {
        toApp(() -> delegate.storeEJournal(eJournal));
    }

    @Override
    public void eReceipt(EReceiptRequest eReceipt) {
        toApp(() -> delegate.eReceipt(eReceipt));
    }

    @Override
    public void cardUID(String cardUID) {
        toApp(() -> delegate.cardUID(cardUID));
    }

    @Override
    public void showTerminalOutput(List<String> texts) {
        toApp(() -> delegate.showTerminalOutput(texts));
    }

    @Override
    public void showTerminalOutputLines(List<TextLine> lines) {
        toApp(() -> delegate.showTerminalOutputLines(lines));
    }

    @Override
    public void showOnCustomerDisplay(MainTextRequest mainRequest, DisplayTextRequest displayRequest) {
        toApp(() -> delegate.showOnCustomerDisplay(mainRequest, displayRequest));
    }

    @Override
    public void playAudioOutput(AudioOutput audioOutput) {
        toApp(() -> delegate.playAudioOutput(audioOutput));
    }

    /**
     * The two onError overloads are forwarded separately, each in its own main-loop task.
     */
    @Override
    public void onError(Error error) {
        toApp(() -> delegate.onError(error));
    }

    @Override
    public void onError(MAPIError error) {
        toApp(() -> delegate.onError(error));
    }
}
