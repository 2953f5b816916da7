/*
 * Collects what an OPI-DE flow reports, implementing four delegate interfaces so one object serves
 * payments, administration, card reads and card reader status. Every completion callback goes
 * through ended, which appends the outcome, remembers the reporting thread and opens a one-shot
 * latch; display and receipt callbacks only record or signal. awaitOutcome waits on that latch and
 * then briefly joins the reporting thread, so the test continues once the flow has finished.
 * Because each latch counts down once, an instance belongs to one flow.
 */
package eu.elnerex.mapi.opi.de;

import static org.junit.Assert.assertTrue;

import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReadResult;
import eu.elnerex.mapi.core.payment.CardReaderResult;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.requests.ResultState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Records what an OPI-DE flow tells the app: its outcomes (results, failure states or Errors),
 * card UIDs, displayed lines and receipts.
 */
class RecordingDelegate implements PaymentDelegate, TerminalDelegate, CardReadDelegate, CardReaderStatusDelegate {

    final List<Object> outcomes = new CopyOnWriteArrayList<>();
    final List<String> cardUIDs = new CopyOnWriteArrayList<>();
    final List<PaymentReceipt> customerReceipts = new CopyOnWriteArrayList<>();
    final List<PaymentReceipt> merchantReceipts = new CopyOnWriteArrayList<>();
    private final CountDownLatch outcome = new CountDownLatch(1);
    private final CountDownLatch displayed = new CountDownLatch(1);
    /**
     * Thread that delivered the latest outcome; volatile because the flow writes it and the test
     * thread reads it.
     */
    private volatile Thread flow;

    private void ended(Object result) {
        outcomes.add(result);
        // Stored before countDown, so a thread returning from outcome.await sees this value.
        flow = Thread.currentThread();
        outcome.countDown();
    }

    @Override
    public void onPaymentSuccess(PaymentResult result) {
        ended(result);
    }

    @Override
    public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
        ended(result);
    }

    @Override
    public void onSuccess(CardReadResult result) {
        ended(result);
    }

    @Override
    public void onFailure(ResultState result) {
        ended(result);
    }

    @Override
    public void onSuccess(CardReaderResult result) {
        ended(result);
    }

    @Override
    public void onFailure(CardReaderResult result) {
        ended(result);
    }

    @Override
    public void onError(Error error) {
        ended(error);
    }

    @Override
    public void cardUID(String cardUID) {
        cardUIDs.add(cardUID);
    }

    @Override
    public void showTerminalOutputLines(List<TextLine> lines) {
        // The lines themselves are not kept; this only lets awaitDisplay return.
        displayed.countDown();
    }

    @Override
    public void printCustomerReceiptAndSignature(PaymentReceipt receipt) {
        customerReceipts.add(receipt);
    }

    @Override
    public void printMerchantReceiptAndSignature(PaymentReceipt receipt) {
        merchantReceipts.add(receipt);
    }

    /**
     * The first outcome, once its flow has ended (so the service is free for the next one).
     */
    @SuppressWarnings("unchecked")
    <T> T awaitOutcome() throws InterruptedException {
        // Fails the test if no outcome arrives within 10 s.
        assertTrue("no outcome", outcome.await(10, TimeUnit.SECONDS));
        // When the outcome was delivered on the calling thread, joining it would just sit out the
        // one-second timeout.
        if (flow != Thread.currentThread()) {
            // Waits up to 1 s for the flow's thread to finish after reporting, so a following call
            // does not find the previous flow still running.
            flow.join(1000);
        }
        // Always the first outcome, even if more arrived; the cast is unchecked and fails at the
        // caller's assignment.
        return (T) outcomes.get(0);
    }

    void awaitDisplay() throws InterruptedException {
        assertTrue("nothing displayed", displayed.await(10, TimeUnit.SECONDS));
    }
}
