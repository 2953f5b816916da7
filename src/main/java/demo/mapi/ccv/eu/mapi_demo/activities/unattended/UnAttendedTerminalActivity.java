/*
 * Runs the unattended terminal screen. onCreate wires each button to one operation, onResume
 * reloads the saved state and builds the OPI-NL flow handler from it, and onPause writes the three
 * amount fields back to state.json. A click goes through run, which refuses it when a required
 * amount field is empty. Otherwise it posts the operation by name to the REST server at the
 * unattended host, or calls the SDK with a terminal built from the current settings. The output
 * factory is handed keepForFollowUps, which keeps the pre-authorisation reference and the last
 * successful payment's id for later buttons.
 */
package demo.mapi.ccv.eu.mapi_demo.activities.unattended;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import demo.mapi.ccv.eu.mapi_demo.AppStateFile;
import demo.mapi.ccv.eu.mapi_demo.MapiDemoState;
import demo.mapi.ccv.eu.mapi_demo.OutputDelegationFactory;
import demo.mapi.ccv.eu.mapi_demo.R;
import demo.mapi.ccv.eu.mapi_demo.handlers.OpiNlFlowHandler;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.FinancialAdviceCancellationReasonCode;
import eu.elnerex.mapi.core.api.request.FinancialAdviceRequest;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.request.PreAuthorisationRequest;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.request.TunnelRequest;
import eu.elnerex.mapi.core.api.response.CardSlotNo;
import eu.elnerex.mapi.core.api.response.result.DeviceTarget;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.payment.GermanEichrecht;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.EaaMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalDisplayTextWindow;
import eu.elnerex.mapi.opi.nl.payment.PaymentService;
import eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService;
import eu.elnerex.pi_api.RestClientProvider;
import eu.elnerex.pi_api.UnattendedTerminalApi;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The unattended terminal (vending, EV charging). Each button runs one OPI-NL operation on the
 * terminal at the unattended host: through the SDK, or in API mode through the REST server there.
 * What comes back is written to the output, labelled with the button's text.
 */
public class UnAttendedTerminalActivity extends AppCompatActivity {

    /**
     * The unattended operations exist in OPI-NL only; their settings are that dialect's.
     */
    static final String DIALECT = "OPI-NL";
    /**
     * A partial period closing closes this shift only, a period closing all of them.
     */
    private static final int PARTIAL_CLOSING_SHIFT = 1;
    /**
     * Put on the payment's terminal under SCREEN_AT_DELIVERY_BOX for every delivery-box payment.
     */
    private static final String DELIVERY_BOX_TEXT = "Please take your goods";
    // Sample meter data of a charging session, as a charge point signs it.
    private static final GermanEichrecht EICHRECHT = new GermanEichrecht(
            "OCMF|{\"RD\":[{\"RV\":\"12.345\",\"RU\":\"kWh\"}]}|{\"SD\":\"3045022100\"}", "3059301306072A8648CE3D0201");
    /**
     * Sent only by the delivery-box payment with e-receipt, as a one-element list aimed at the
     * e-receipt server.
     */
    private static final EReceiptAdditionalTextRequest E_RECEIPT_TEXT = EReceiptAdditionalTextRequest.builder()
            .deviceTarget(DeviceTarget.E_RECEIPT_SERVER)
            .texts(List.of(new EReceiptAdditionalTextRequest.Text("Thank you", null)))
            .build();
    // APDUs through the card tunnel: GET DATA of the card's UID, and a select of the payment applications.
    private static final String GET_UID_APDU = "FFCA000000";
    /**
     * Both APDUs are passed unchanged as hex text to tunnel(), which sends them to the ICC slot.
     */
    private static final String SELECT_PPSE_APDU = "00A404000E325041592E5359532E444446303100";

    /**
     * Reloaded from state.json in every onResume and null before the first one; every click
     * handler reads it, so clicks rely on the activity having resumed.
     */
    private MapiDemoState appState;
    /**
     * Rebuilt in every onResume around the freshly loaded state, so settings saved on the settings
     * screen reach the SDK flows.
     */
    private OpiNlFlowHandler handler;
    /**
     * Created once in onCreate; it writes each line under a button's label, and it is handed
     * keepForFollowUps for the results it reports.
     */
    private OutputDelegationFactory output;
    private TextView outputView;
    private EditText amount;
    private EditText minimumAmount;
    private EditText totalAmount;
    /**
     * Outcome labels from resources, indexed 0 to 3 by the delivery-box buttons; entry 1 is the
     * one delivered() tests for.
     */
    private String[] deliveryBoxResults;
    /**
     * The last pre-authorisation's reference (or the last open one listed), which a financial
     * advice or a cancel settles.
     */
    private PreAuthReferenceRequest preAuthReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unattended_terminal);
        setSupportActionBar(findViewById(R.id.toolbar));
        amount = findViewById(R.id.unattended_amount);
        minimumAmount = findViewById(R.id.unattended_minimum_amount);
        totalAmount = findViewById(R.id.unattended_total_amount);
        outputView = findViewById(R.id.unattended_output);
        deliveryBoxResults = getResources().getStringArray(R.array.deliverybox_result);
        // The anonymous subclass answers the delivered-goods question from the stored delivery-box
        // result rather than asking the user; the flow name is not used.
        output = new OutputDelegationFactory(this, outputView, this::keepForFollowUps) {
            @Override
            protected boolean deliverGoods(String flow) {
                return delivered();
            }
        };
        // Buttons are wired here, but their clicks read appState and handler, which are only set
        // in onResume.
        defineOperations();
    }

    /**
     * The settings may have changed while another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up whatever the settings screen saved before it finished.
        appState = AppStateFile.load(this);
        handler = new OpiNlFlowHandler(output, appState);
        // The fields show what onPause last saved for this dialect, so typed amounts survive
        // leaving and reopening the screen.
        amount.setText(appState.getUnAttendedAmount(DIALECT));
        minimumAmount.setText(appState.getUnAttendedMinimumAmount(DIALECT));
        totalAmount.setText(appState.getUnAttendedTotalAmount(DIALECT));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving the whole state here also persists the delivery-box result that the last
        // delivery-box click set.
        appState.setUnAttendedAmount(DIALECT, amount.getText().toString());
        appState.setUnAttendedMinimumAmount(DIALECT, minimumAmount.getText().toString());
        appState.setUnAttendedTotalAmount(DIALECT, totalAmount.getText().toString());
        AppStateFile.save(this, appState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.removeItem(R.id.action_certification_test_url); // attended only
        return true;
    }

    // R ids are not constants, so no switch.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, UnAttendedSettingsActivity.class));
        } else if (item.getItemId() == R.id.action_clear_output) {
            outputView.setText("");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void defineOperations() {
        // The trailing fields are the ones run insists on; a pre-authorisation needs both the
        // minimum and the total amount, which preAuthorisation parses into Money.
        on(R.id.pre_authorisation, (t, label) -> preAuthorisation(t, label, TokenPurpose.TRACKING), minimumAmount, totalAmount);
        // A Mifare card has no payment token to track.
        on(R.id.pre_authorisation_mifare_cards, (t, label) -> preAuthorisation(t, label, null), minimumAmount, totalAmount);
        // A cancel is a financial advice of 0.00 with a reason code; it needs no amount field, but
        // it does need a kept pre-authorisation reference.
        on(R.id.cancel_pre_authorisation, (t, label) -> financialAdvice(t, label, new BigDecimal("0.00"), null,
                FinancialAdviceCancellationReasonCode.CUSTOMER_CANCELLATION));
        // A listed open pre-authorisation can become the one later settled, because
        // keepForFollowUps takes the last entry of any non-empty list.
        on(R.id.retrieve_open_pre_authorisations, (t, label) ->
                PaymentAdministrationService.instance().openPreAuthorisations(t, output.createPaymentAdministrationDelegate(label)));
        on(R.id.financial_advice, (t, label) -> financialAdvice(t, label, new BigDecimal(text(amount)), null, null), amount);
        on(R.id.financial_advice_german_eichrecht, (t, label) ->
                financialAdvice(t, label, new BigDecimal(text(amount)), EICHRECHT, null), amount);
        // The second argument indexes deliveryBoxResults, and only index 1 makes delivered()
        // false. The operator adds extras to the sale before it is built; the first two buttons
        // add nothing.
        deliveryBox(R.id.payment_deliverybox_success, 0, payment -> payment);
        deliveryBox(R.id.payment_deliverybox_failed, 1, payment -> payment);
        deliveryBox(R.id.payment_deliverybox_success_with_e_receipt, 2,
                payment -> payment.eReceiptAdditionalTextRequests(List.of(E_RECEIPT_TEXT)));
        deliveryBox(R.id.payment_deliverybox_success_german_eichrecht, 3, payment -> payment.germanEichrecht(EICHRECHT));
        // Card validation asks for a tracking token through the administration service, while card
        // detection below runs through the handler; both send an amount only when the field is
        // filled.
        on(R.id.card_validation, (t, label) -> PaymentAdministrationService.instance().cardDetection(t,
                CardDetectionRequest.builder().tokenPurpose(TokenPurpose.TRACKING).amount(amountIfGiven()).build(),
                output.createTokenDelegate(label)));
        on(R.id.card_detection, (t, label) -> handler.cardDetection(t, CardDetectionRequest.builder().amount(amountIfGiven()).build()));
        on(R.id.card_circuits, (t, label) -> handler.cardCircuits(t));
        // The two tunnel buttons differ only in the APDU passed to tunnel().
        on(R.id.apdu_card_tunnel, (t, label) -> handler.onlineAgent(t, tunnel(SELECT_PPSE_APDU)));
        on(R.id.read_card_uid_card_tunnel, (t, label) -> handler.onlineAgent(t, tunnel(GET_UID_APDU)));
        on(R.id.read_card_uid_flexo, (t, label) ->
                handler.cardDetection(t, CardDetectionRequest.builder().amount(amountIfGiven()).includeFlexo(true).build()));
        on(R.id.normal_abort, (t, label) -> handler.startAbort(t));
        // The SDK's only silent abort goes over a new connection.
        on(R.id.silent_abort, (t, label) -> handler.silentAbort(t));
        // This is the same SDK call as silent abort, but in API mode the two still post different
        // operation names, since run sends the button's resource entry name.
        on(R.id.silent_abort_on_new_connection, (t, label) -> handler.silentAbort(t));
        on(R.id.abort_on_new_connection_button, (t, label) -> handler.startAbortOnNewConnection(t));
        on(R.id.perform_period_closing, (t, label) -> handler.performPeriodClosing(t));
        // The shift number travels inside the terminal object, so the t handed in is ignored and a
        // fresh terminal carrying shift 1 is built.
        on(R.id.perform_partial_period_closing, (t, label) ->
                handler.performPeriodClosing(terminal().shiftNumber(PARTIAL_CLOSING_SHIFT).build()));
        on(R.id.get_transaction_overview, (t, label) -> handler.getTransactionOverview(t));
        on(R.id.retrieve_last_ticket, (t, label) -> handler.startRetrieveLastTicket(t));
        // The id read here is the one keepForFollowUps stored. In API mode it is not sent, since
        // the REST body carries only amounts, currency and the delivered flag.
        on(R.id.payment_recovery, (t, label) -> handler.recoverPayment(t, appState.getPreviousPaymentId(DIALECT)));
        on(R.id.status, (t, label) -> handler.startStatus(t));
    }

    /**
     * Passes null for delivered, so REST bodies of operations other than delivery-box payments
     * carry no delivered flag; the label is the button text read at click time.
     */
    private void on(int id, BiConsumer<ExternalTerminal, String> sdk, EditText... required) {
        Button button = findViewById(id);
        button.setOnClickListener(v -> run(id, button.getText().toString(), null, sdk, required));
    }

    /**
     * A payment whose terminal asks at its delivery box whether the goods were handed out; the
     * answer is the result this button names.
     */
    private void deliveryBox(int id, int result, UnaryOperator<Payment.PaymentBuilder> withExtras) {
        Button button = findViewById(id);
        button.setOnClickListener(v -> {
            // The result is stored before run, so delivered() sees this button's choice both when
            // run fills the REST body and when the SDK flow later asks deliverGoods. It reaches
            // state.json at the next onPause.
            appState.setDeliveryBoxResult(DIALECT, deliveryBoxResults[result]);
            // Example: the failed button stores entry 1, so delivered() is false and a REST body
            // says delivered=false. The amount field is required and becomes the sale's Money.
            run(id, button.getText().toString(), delivered(), (t, label) -> handler.startPayment(
                    terminal().terminalDisplayText(Map.of(TerminalDisplayTextWindow.SCREEN_AT_DELIVERY_BOX, DELIVERY_BOX_TEXT)).build(),
                    withExtras.apply(Payment.builder().type(Payment.Type.SALE).amount(money(amount))).build()), amount);
        });
    }

    /**
     * An operation lacking one of its amounts is refused; otherwise it goes to the REST server in
     * API mode, else to the SDK.
     */
    private void run(int id, String label, Boolean delivered, BiConsumer<ExternalTerminal, String> sdk, EditText... required) {
        // Fields are checked in the order they were passed, and the loop stops at the first empty
        // one, marking only that field. For example, a pre-authorisation with both amounts empty
        // flags only the minimum amount.
        for (EditText field : required) {
            if (field.getText().length() == 0) {
                field.setError(field.getHint() + " required");
                output.line(label, "refused: " + field.getHint() + " required");
                return;
            }
        }
        // The mode is read on each click from the state loaded in onResume, so switching it on the
        // settings screen takes effect on return.
        if (appState.getRestApi(DIALECT)) {
            UnattendedTerminalApi.Operation body = new UnattendedTerminalApi.Operation();
            // An amount is sent only for the fields this operation lists as required. Financial
            // advice sends amount and leaves the other two null, while card detection sends no
            // amount even when the field is filled.
            body.amount = given(amount, required);
            body.minimumAmount = given(minimumAmount, required);
            body.totalAmount = given(totalAmount, required);
            // The currency code goes over as stored text; the SDK path instead turns it into a
            // java.util.Currency.
            body.currency = appState.getCurrency(DIALECT);
            body.delivered = delivered;
            // The REST operation is the button's resource entry name, so R.id.financial_advice
            // posts as financial_advice.
            viaRest(getResources().getResourceEntryName(id), label, body);
        } else {
            // Each SDK click gets a terminal freshly built from the current settings; the partial
            // closing and delivery-box operations build their own terminal and ignore this one.
            sdk.accept(terminal().build(), label);
        }
    }

    private void viaRest(String operation, String label, UnattendedTerminalApi.Operation body) {
        // The base URL is set on the shared provider before every call, so the host saved at click
        // time is the one used.
        RestClientProvider.instance().setBaseUrl(appState.getUnAttendedHostname(DIALECT));
        // enqueue returns at once; the answer or failure is written later under the same label.
        RestClientProvider.instance().createService(UnattendedTerminalApi.class).operate(operation, body)
                .enqueue(new Callback<UnattendedTerminalApi.Answer>() {
                    @Override
                    public void onResponse(Call<UnattendedTerminalApi.Answer> call, Response<UnattendedTerminalApi.Answer> response) {
                        // A non-2xx answer shows only the HTTP code; a success shows the body
                        // turned back into JSON by Gson.
                        output.line(label, response.isSuccessful() ? "result: " + new Gson().toJson(response.body())
                                : "error: HTTP " + response.code());
                    }

                    @Override
                    public void onFailure(Call<UnattendedTerminalApi.Answer> call, Throwable t) {
                        // Network and conversion failures arrive here and are shown through the
                        // Throwable's toString.
                        output.line(label, "error: " + t);
                    }
                });
    }

    /**
     * The unattended host, at the OPI-NL ports, socket mode and EAA settings.
     */
    private ExternalTerminal.ExternalTerminalBuilder terminal() {
        // The ports are stored as text and parsed with Integer.parseInt on every build, so they
        // must hold integers.
        return ExternalTerminal.builder()
                .ipAddress(appState.getUnAttendedHostname(DIALECT))
                .port(Integer.parseInt(appState.getPort(DIALECT)))
                .compatibilityPort(Integer.parseInt(appState.getCompatibilityPort(DIALECT)))
                .socketMode(appState.isSingleSocket(DIALECT) ? ExternalTerminal.SocketMode.SINGLE_SOCKET
                        : ExternalTerminal.SocketMode.DUAL_SOCKET)
                .terminalType(ExternalTerminal.TerminalType.OPI_NL)
                .eaaMode(EaaMode.builder()
                        .startEaaMode(appState.getEaaStartMode(DIALECT))
                        .audioDevice(appState.getEaaAudioDevice(DIALECT))
                        .audioVolume(appState.getEaaAudioVolume(DIALECT))
                        .build());
    }

    /**
     * Both amounts are parsed as BigDecimal with the saved currency. The environment is always EV
     * charging, and the Mifare button passes a null token purpose.
     */
    private void preAuthorisation(ExternalTerminal terminal, String label, TokenPurpose tokenPurpose) {
        PaymentService.instance().preAuthorisation(terminal, PreAuthorisationRequest.builder()
                        .minimumAmount(money(minimumAmount))
                        .totalAmount(money(totalAmount))
                        .environment(Environment.EVCHARGING)
                        .tokenPurpose(tokenPurpose)
                        .build(),
                output.createTokenDelegate(label));
    }

    /**
     * Settles the kept pre-authorisation for the amount delivered; a cancel settles nothing, with
     * its reason.
     */
    private void financialAdvice(ExternalTerminal terminal, String label, BigDecimal delivered, GermanEichrecht eichrecht,
                                 FinancialAdviceCancellationReasonCode cancellation) {
        // The reference lives only in this activity instance, set by keepForFollowUps. After the
        // activity is recreated, a pre-authorisation or a listing must run again before anything
        // can be settled.
        if (preAuthReference == null) {
            output.line(label, "refused: no pre-authorisation to settle");
            return;
        }
        // For a cancel the total is 0.00 and the reason code is set. For a settlement the reason
        // is null and the total is the typed amount, e.g. 12.50 becomes Money(12.50, saved
        // currency).
        PaymentService.instance().financialAdvice(terminal, FinancialAdviceRequest.builder()
                        .totalAmount(new Money(delivered, currency()))
                        .environment(Environment.EVCHARGING)
                        .preAuthReferenceRequest(preAuthReference)
                        .germanEichrecht(eichrecht)
                        .financialAdviceCancellationReasonCode(cancellation)
                        .build(),
                output.createTokenDelegate(label));
    }

    /**
     * Wraps one hex APDU into an online-agent request for the ICC slot.
     */
    private static OnlineAgentRequest tunnel(String apdu) {
        return OnlineAgentRequest.builder()
                .tunnelRequest(TunnelRequest.builder().cardSlotNo(CardSlotNo.ICC).command(apdu).build())
                .build();
    }

    /**
     * Order matters: a non-empty open list overrides a reference from the same result, and the
     * list's last entry wins. With three open pre-authorisations, the third one's reference is
     * kept.
     */
    private void keepForFollowUps(Result result) {
        if (result.preAuthReference() != null) {
            preAuthReference = result.preAuthReference();
        }
        List<OpenPreAuthorisation> open = result.openPreAuthorisations();
        if (open != null && !open.isEmpty()) {
            preAuthReference = open.get(open.size() - 1).preAuthReference();
        }
        // Recover payment names the last payment; kept in state.json to recover it after a restart.
        if (result instanceof PaymentResult && result.state() == ResultState.SUCCESS) {
            // Only successful payment results replace the id; a failed payment leaves the previous
            // one in place.
            appState.setPreviousPaymentId(DIALECT, result.requestId());
            AppStateFile.save(this, appState);
        }
    }

    private boolean delivered() {
        // Example: after the e-receipt button stored entry 2 this returns true, and after the
        // failed button stored entry 1 it returns false.
        return !deliveryBoxResults[1].equals(appState.getDeliveryBoxResult(DIALECT)); // "DeliveryBox Failed"
    }

    private Currency currency() {
        // Currency.getInstance takes an ISO 4217 code and throws IllegalArgumentException for one
        // it doesn't know.
        return Currency.getInstance(appState.getCurrency(DIALECT));
    }

    private Money money(EditText field) {
        // The field text must be a plain decimal such as 12.50, since it goes straight to the
        // BigDecimal constructor.
        return new Money(new BigDecimal(text(field)), currency());
    }

    /**
     * Card detection and validation go without an amount too (the SDK sends 0.00 then).
     */
    private Money amountIfGiven() {
        // Unlike money(), this accepts an empty field and returns null.
        return amount.getText().length() > 0 ? money(amount) : null;
    }

    private static String text(EditText field) {
        return field.getText().toString();
    }

    private static String given(EditText field, EditText[] required) {
        // Example: with required = {amount}, given(totalAmount, required) is null even when that
        // field holds text.
        return Arrays.asList(required).contains(field) ? text(field) : null;
    }
}
