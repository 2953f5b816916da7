/*
 * Collects what an OPI-NL flow reports: completion callbacks append to outcomes, the others record
 * card UIDs, customer receipt text, display texts and cashier inputs, and set signatureAsked.
 * Interactive requests are answered at once: a signature request proceeds and every cashier input
 * is confirmed with true. There is no latch; awaitOutcome and awaitDisplay poll, idling the
 * Robolectric main looper each round so callbacks posted there get to run.
 */
package eu.elnerex.mapi.opi.nl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import eu.elnerex.mapi.core.CashierInputCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.TextLine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Records what a flow tells the app: its outcome (a result, or an Error), card UIDs, receipt lines,
 * display texts, the cashier inputs asked for (each confirmed) and whether a signature was asked
 * for. Callbacks come on the main looper or on the flow's threads.
 */
public class RecordingDelegate implements PaymentDelegate, TerminalDelegate, TokenDelegate {

    /**
     * Copy-on-write lists, because the flow's threads and the main looper add entries while the
     * test thread reads them.
     */
    public final List<Object> outcomes = new CopyOnWriteArrayList<>();
    final List<String> cardUIDs = new CopyOnWriteArrayList<>();
    public final List<String> receiptLines = new CopyOnWriteArrayList<>();
    final List<String> displayed = new CopyOnWriteArrayList<>();
    final List<CashierInput> cashierInputs = new CopyOnWriteArrayList<>();
    volatile boolean signatureAsked;

    @Override
    public void onPaymentSuccess(PaymentResult result) {
        outcomes.add(result);
    }

    @Override
    public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
        outcomes.add(result);
    }

    @Override
    public void onTokenSuccess(TokenResult result) {
        outcomes.add(result);
    }

    @Override
    public void onError(Error error) {
        outcomes.add(error);
    }

    @Override
    public void cardUID(String cardUID) {
        cardUIDs.add(cardUID);
    }

    @Override
    public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
        // Customer receipts are flattened into their text lines, so tests can look for a line such
        // as "EUR 12.50".
        receiptLines.addAll(paymentReceipt.formattedTextLines().stream().map(TextLine::text).collect(Collectors.toList()));
    }

    @Override
    public void askCustomerSignature(SignatureAsked signatureAsked) {
        this.signatureAsked = true;
        // Proceeding lets the flow continue without a real signature.
        signatureAsked.proceed();
    }

    @Override
    public void askCashierInput(CashierInput input, InputCallback callback) {
        cashierInputs.add(input);
        // Answers every input as a confirmation: the boolean command is true, the number and
        // character commands are null.
        callback.passInput(new CashierInputCallback() {
            @Override
            public Integer numberCommand() {
                return null;
            }

            @Override
            public Boolean booleanCommand() {
                return true;
            }

            @Override
            public String charCommand() {
                return null;
            }
        });
    }

    @Override
    public void showTerminalOutput(List<String> texts) {
        displayed.addAll(texts);
    }

    /**
     * The first outcome, running the main looper until it comes (at most 10 s).
     */
    public Object awaitOutcome() throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s; each idle runs the tasks queued on the main
        // looper.
        for (int i = 0; i < 1000 && outcomes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the loop, so tasks posted just as the outcome arrived also run
        // before the caller checks other recorded values.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null instead of failing on timeout, so callers then fail on a null dereference
        // or an assertion.
        return outcomes.isEmpty() ? null : outcomes.get(0);
    }

    /**
     * The result of the first outcome, whether it came as success or inside an Error.
     */
    public Result awaitResult() throws InterruptedException {
        Object outcome = awaitOutcome();
        // An outcome that is not an Error is cast to Result; a null outcome stays null.
        return outcome instanceof Error ? ((Error) outcome).result() : (Result) outcome;
    }

    public void awaitDisplay() throws InterruptedException {
        // Same polling as awaitOutcome, but returns silently if nothing was displayed within about
        // 10 s.
        for (int i = 0; i < 1000 && displayed.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
