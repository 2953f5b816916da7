/*
 * Turns terminal callbacks into text lines in one TextView and answers the terminal's prompts.
 * Each create method hands out a fresh LabelledOutput bound to a flow label. Its callbacks call
 * line, which moves to the UI thread, or result, which on the UI thread first gives the Result to
 * the screen's listener and then writes it shortened by compact. Cashier input opens a dialog that
 * cannot be dismissed; its buttons either pass an answer built by answer or abort the flow.
 * Signature, identification and delivery prompts are answered at once, delivery through the
 * overridable deliverGoods.
 */
package demo.mapi.ccv.eu.mapi_demo;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import demo.mapi.ccv.eu.mapi_demo.formatters.ResultFormatter;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.CashierInputCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.AudioOutput;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReadResult;
import eu.elnerex.mapi.core.payment.CardReaderResult;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.requests.ResultState;

import java.util.List;
import java.util.function.Consumer;

/**
 * The delegates of the terminal screens: every callback becomes a line "[flow] text" in the
 * output view, written on the UI thread. Results also go to the screen's listener first, so it
 * can keep what a follow-up flow needs. Cashier input is asked in a dialog; the other prompts
 * are answered at once.
 */
public class OutputDelegationFactory implements DelegationFactory {

    /**
     * Supplies the UI thread for every write and serves as the context of the cashier dialogs.
     */
    private final Activity activity;
    private final TextView output;
    /**
     * Called on the UI thread with each Result passed to result, before its line is written.
     * ResultState failures and errors are written through line and never reach it.
     */
    private final Consumer<Result> resultListener;

    public OutputDelegationFactory(Activity activity, TextView output, Consumer<Result> resultListener) {
        this.activity = activity;
        this.output = output;
        this.resultListener = resultListener;
    }

    /**
     * Each call returns a new LabelledOutput, so delegates created for different flows keep their
     * own labels.
     */
    @Override
    public PaymentDelegate createPaymentDelegate(String flow) {
        return new LabelledOutput(flow);
    }

    @Override
    public CardReaderStatusDelegate createCardReaderStatusDelegate(String flow) {
        return new LabelledOutput(flow);
    }

    @Override
    public CardReadDelegate createCardReadDelegate(String flow) {
        return new LabelledOutput(flow);
    }

    @Override
    public TerminalDelegate createPaymentAdministrationDelegate(String flow) {
        return new LabelledOutput(flow);
    }

    @Override
    public TokenDelegate createTokenDelegate(String flow) {
        return new LabelledOutput(flow);
    }

    /**
     * Appends "[flow] text" to the output; callable from any thread.
     */
    public void line(String flow, String text) {
        // runOnUiThread runs the append immediately when already on the UI thread and otherwise
        // posts it. Lines posted from one background thread therefore appear in posting order.
        activity.runOnUiThread(() -> append(flow, text));
    }

    /**
     * The answer to a delivery box question (true: the goods were handed out).
     */
    protected boolean deliverGoods(String flow) {
        // This version always answers true. A subclass can override it, and LabelledOutput passes
        // whatever it returns back to the terminal.
        return true;
    }

    private void append(String flow, String text) {
        output.append("[" + flow + "] " + text + "\n");
        // The scroll is posted so that it happens after the appended text has been laid out.
        // Outside a ScrollView the text is only appended.
        if (output.getParent() instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) output.getParent();
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        }
    }

    private void result(String flow, Result result) {
        // The listener and the line run in one UI-thread task, so by the time the result line is
        // visible the listener has already stored the result.
        activity.runOnUiThread(() -> {
            resultListener.accept(result);
            append(flow, "result: " + compact(result));
        });
    }

    /**
     * The results' toString lists every field; the unset and empty ones are left out.
     */
    static String compact(Object value) {
        // Trace: in "R(state=SUCCESS, token=null, lines=[], code=7)" the first pattern removes
        // "token=null, " and "lines=[], ", giving "R(state=SUCCESS, code=7)". The second pattern
        // drops an unset last field, so "R(a=1, b=null)" becomes "R(a=1)". The optional group also
        // removes fields with an empty value, such as "name=, ".
        return String.valueOf(value)
                .replaceAll("\\w+=(null|\\[])?, ", "")
                .replaceAll(", \\w+=(null|\\[])?\\)", ")");
    }

    private static String texts(List<TextLine> lines) {
        StringBuilder text = new StringBuilder();
        // A null list gives an empty string. Each line gets a newline and four spaces in front, so
        // it shows indented under its label.
        if (lines != null) {
            for (TextLine line : lines) {
                text.append("\n    ").append(line.text());
            }
        }
        return text.toString();
    }

    private static String receipt(PaymentReceipt receipt) {
        // The leading space in " none" is needed because every caller's label ends in a colon.
        return receipt == null ? " none" : texts(receipt.formattedTextLines());
    }

    private void askCashier(String flow, CashierInput input, InputCallback callback) {
        // Read before switching threads. An input without a command is treated as a plain text
        // request.
        String command = input.command() != null ? input.command().command() : null;
        boolean confirmation = "GetConfirmation".equals(command);
        activity.runOnUiThread(() -> {
            EditText field = new EditText(activity);
            // The dialog cannot be cancelled, so it closes only through a button, and the callback
            // always gets either passInput or abort. In the Yes/No case the text field is never
            // shown, so Yes passes true with empty text.
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                    .setTitle(flow)
                    .setMessage(input.text())
                    .setCancelable(false)
                    .setPositiveButton(confirmation ? "Yes" : "OK",
                            (d, which) -> callback.passInput(answer(true, field.getText().toString())));
            if (confirmation) {
                dialog.setNegativeButton("No", (d, which) -> callback.passInput(answer(false, "")));
            } else {
                dialog.setView(field).setNegativeButton("Abort", (d, which) -> callback.abort());
            }
            dialog.show();
        });
    }

    /**
     * Builds the answer from one dialog result. numberCommand parses the text, so "12" gives 12
     * while "" or "abc" gives null. booleanCommand is true for both Yes and OK and false only for
     * No. charCommand returns the raw text.
     */
    private static CashierInputCallback answer(boolean confirmed, String text) {
        return new CashierInputCallback() {
            @Override
            public Integer numberCommand() {
                try {
                    return Integer.valueOf(text);
                } catch (NumberFormatException e) {
                    return null;
                }
            }

            @Override
            public Boolean booleanCommand() {
                return confirmed;
            }

            @Override
            public String charCommand() {
                return text;
            }
        };
    }

    /**
     * One class serves all five delegate types, labelled with the flow it was created for.
     */
    private class LabelledOutput implements PaymentDelegate, TerminalDelegate, TokenDelegate, CardReadDelegate,
            CardReaderStatusDelegate, ResultFormatter<PaymentAdministrationResult> {

        /**
         * The label written in front of every line this delegate produces; it is fixed when the
         * delegate is created.
         */
        private final String flow;

        LabelledOutput(String flow) {
            this.flow = flow;
        }

        @Override
        public void onPaymentSuccess(PaymentResult result) {
            result(flow, result);
        }

        @Override
        public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
            // Administration results go through printFormatted, so this route also ends in result
            // and reaches the listener.
            printFormatted(result);
        }

        @Override
        public void printFormatted(PaymentAdministrationResult paymentAdministrationResult) {
            result(flow, paymentAdministrationResult);
        }

        @Override
        public void onTokenSuccess(TokenResult result) {
            result(flow, result);
        }

        @Override
        public void onSuccess(CardReadResult result) {
            result(flow, result);
        }

        @Override
        public void onFailure(ResultState result) {
            // Written raw through line, without compact and without the listener, so a failed
            // state never becomes a follow-up value.
            line(flow, "result: " + result);
        }

        @Override
        public void onSuccess(CardReaderResult result) {
            result(flow, result);
        }

        @Override
        public void onFailure(CardReaderResult result) {
            // Card reader failures go through result just like successes, so the listener also
            // receives them.
            result(flow, result);
        }

        @Override
        public void onError(Error error) {
            // Without a mapiError the line reads "error: null". The result part is appended only
            // when the error carries a result.
            line(flow, "error: " + (error.mapiError() != null ? error.mapiError().description() : null)
                    + (error.result() != null ? ", result: " + compact(error.result()) : ""));
        }

        @Override
        public void cardUID(String cardUID) {
            line(flow, "card UID: " + cardUID);
        }

        @Override
        public void showTerminalOutput(List<String> texts) {
            // Texts are joined on one line, so [A, B] gives "terminal display: A | B".
            line(flow, "terminal display: " + String.join(" | ", texts));
        }

        @Override
        public void showTerminalOutputLines(List<TextLine> lines) {
            line(flow, "terminal display:" + texts(lines));
        }

        @Override
        public void showOnCustomerDisplay(MainTextRequest mainRequest, DisplayTextRequest displayRequest) {
            // Either request may be null. A missing main text leaves only the display text after
            // the label.
            line(flow, "customer display: " + (mainRequest != null ? mainRequest.text() : "")
                    + (displayRequest != null ? " " + displayRequest.text() : ""));
        }

        @Override
        public void showOnCustomerDisplay(List<TextLine> lines) {
            line(flow, "customer display:" + texts(lines));
        }

        @Override
        public void askCashierInput(CashierInput input, InputCallback callback) {
            line(flow, "cashier input requested: " + input.text()
                    + (input.command() != null ? " (" + input.command().command() + ")" : ""));
            // The request is logged before the dialog opens, so the output shows it while the
            // dialog waits for an answer.
            askCashier(flow, input, callback);
        }

        @Override
        public void playAudioOutput(AudioOutput audioOutput) {
            line(flow, "audio output to " + audioOutput.outDeviceTarget() + ":" + texts(audioOutput.textLines()));
        }

        @Override
        public void askCustomerSignature(SignatureAsked signatureAsked) {
            line(flow, "customer signature requested");
            // The prompt is logged and the flow continues at once; no signature is collected. The
            // identification and merchant prompts below work the same way.
            signatureAsked.proceed();
        }

        @Override
        public void askCustomerIdentification(Callback callback) {
            line(flow, "customer identification requested");
            callback.proceed();
        }

        @Override
        public void askMerchantSignature(Callback callback) {
            line(flow, "merchant signature requested");
            callback.proceed();
        }

        @Override
        public void onDeliverGoodsOrServices(Consumer<Boolean> delivered) {
            // The same value is logged and passed back, so the output records exactly what the
            // terminal was told.
            boolean handedOut = deliverGoods(flow);
            line(flow, "goods or services delivered: " + handedOut);
            delivered.accept(handedOut);
        }

        @Override
        public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
            line(flow, "customer receipt:" + receipt(paymentReceipt));
        }

        @Override
        public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
            line(flow, "merchant receipt:" + receipt(paymentReceipt));
        }

        @Override
        public void printDccOffer(PaymentReceipt paymentReceipt) {
            line(flow, "DCC offer:" + receipt(paymentReceipt));
        }

        @Override
        public void printJournalReceipt(PaymentReceipt paymentReceipt) {
            line(flow, "journal receipt:" + receipt(paymentReceipt));
        }

        @Override
        public void storeEJournal(String eJournal) {
            line(flow, "e-journal: " + eJournal);
        }

        @Override
        public void eReceipt(EReceiptRequest eReceipt) {
            line(flow, "e-receipt: " + eReceipt.url());
        }
    }
}
