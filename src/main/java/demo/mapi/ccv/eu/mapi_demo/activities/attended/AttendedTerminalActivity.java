/*
 * Drives one attended payment terminal from a single screen. onResume reloads the saved settings,
 * picks the OPI-DE, OPI-CH or OPI-NL handler, and fills the amount, currency and flow spinner for
 * that dialect. Start looks up the selected label in the flows map, builds an ExternalTerminal
 * from the settings and hands it to the mapped handler call. The activity is itself the handlers'
 * DelegationFactory and FlowData. Delegates come from an OutputDelegationFactory, whose listener
 * keepForFollowUps records successful payments for later voids, refunds and adjustments, and data
 * comes from the current dialect's settings. onPause writes the amount and currency back.
 */
package demo.mapi.ccv.eu.mapi_demo.activities.attended;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import demo.mapi.ccv.eu.mapi_demo.AppStateFile;
import demo.mapi.ccv.eu.mapi_demo.DelegationFactory;
import demo.mapi.ccv.eu.mapi_demo.FlowData;
import demo.mapi.ccv.eu.mapi_demo.MapiDemoState;
import demo.mapi.ccv.eu.mapi_demo.OutputDelegationFactory;
import demo.mapi.ccv.eu.mapi_demo.R;
import demo.mapi.ccv.eu.mapi_demo.handlers.OpiChFlowHandler;
import demo.mapi.ccv.eu.mapi_demo.handlers.OpiDeFlowHandler;
import demo.mapi.ccv.eu.mapi_demo.handlers.OpiNlFlowHandler;
import demo.mapi.ccv.eu.mapi_demo.handlers.PaymentHandler;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.Flexo;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.EaaMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The attended terminal: runs the selected dialect's flows against the terminal set up in
 * AttendedSettingsActivity and writes every callback to the output, labelled with its flow.
 */
public class AttendedTerminalActivity extends AppCompatActivity implements DelegationFactory, FlowData {

    /**
     * Produces POS timestamps with milliseconds; ZZZZZ writes the zone offset with a colon, as in
     * +01:00.
     */
    private final SimpleDateFormat posTimestampFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
    /**
     * Keyed by the labels shown in the flow spinner and filled once in onCreate. Each lambda reads
     * the handler field only when it runs, so it follows the handler chosen in the latest
     * onResume.
     */
    private final Map<String, Consumer<ExternalTerminal>> flows = new HashMap<>();
    /**
     * Loaded in each onResume and written back in onPause and after every successful payment
     * result.
     */
    private MapiDemoState appState;
    /**
     * Holds OPI-DE, OPI-CH or any other value; any other value is treated as OPI-NL throughout.
     */
    private String dialect;
    private PaymentHandler handler;
    private OutputDelegationFactory output;
    private EditText amount;
    private Spinner currency;
    private ArrayAdapter<CharSequence> currencies;
    private Spinner flowSpinner;
    private TextView outputView;
    /**
     * The last approved payment or reservation (refunds and voids aside), whose approval code,
     * token, timestamp and request type the follow-up flows (void, sale after reservation,
     * adjustments, refund with token) send.
     */
    private PaymentResult lastPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attended_terminal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        amount = findViewById(R.id.amount);
        currency = findViewById(R.id.currency);
        flowSpinner = findViewById(R.id.opi_spinner_layout);
        outputView = findViewById(R.id.output);
        // The listener runs on the UI thread for every result, before that result's line is
        // written.
        output = new OutputDelegationFactory(this, outputView, this::keepForFollowUps);
        currencies = spinnerAdapter(R.array.currencies);
        currency.setAdapter(currencies);
        // The spinner is read at click time, so the flow that runs is the one selected when Start
        // is pressed.
        findViewById(R.id.start_button).setOnClickListener(v -> startSelectedFlow());
        // The method reference is evaluated at each click, so it binds the handler of the current
        // dialect. OPI-CH aborts over a new connection.
        findViewById(R.id.abort_button).setOnClickListener(v -> run("Abort",
                "OPI-CH".equals(dialect) ? handler::startAbortOnNewConnection : handler::startAbort));
        defineFlows();
    }

    /**
     * The settings may have changed while another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appState = AppStateFile.load(this);
        dialect = appState.selectedOpiProtocol();
        switch (dialect) {
            case "OPI-DE" -> handler = new OpiDeFlowHandler(this);
            case "OPI-CH" -> handler = new OpiChFlowHandler(this);
            // The NL handler reads appState on each refund, so it is rebuilt with every new state.
            default -> handler = new OpiNlFlowHandler(this, appState);
        }
        amount.setText(appState.getAmount(dialect));
        // getPosition gives -1 for a currency missing from the list, and Math.max turns that into
        // the first entry.
        currency.setSelection(Math.max(0, currencies.getPosition(appState.getCurrency(dialect))));
        // The new adapter resets the selection to the first flow each time the screen resumes.
        flowSpinner.setAdapter(spinnerAdapter("OPI-DE".equals(dialect) ? R.array.flows_array_opi_de
                : "OPI-CH".equals(dialect) ? R.array.flows_array_opi_ch : R.array.flows_array_opi_nl));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stored per dialect, so switching dialects in the settings keeps each dialect's amount
        // and currency.
        appState.setAmount(dialect, amount.getText().toString());
        appState.setCurrency(dialect, currency.getSelectedItem().toString());
        AppStateFile.save(this, appState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    // R ids are not constants, so no switch.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the three items handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, AttendedSettingsActivity.class));
        } else if (item.getItemId() == R.id.action_certification_test_url) {
            startActivity(new Intent(this, AttendedCertificationTestsActivity.class));
        } else if (item.getItemId() == R.id.action_clear_output) {
            outputView.setText("");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private ArrayAdapter<CharSequence> spinnerAdapter(int array) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private void startSelectedFlow() {
        // A label with no map entry gives null, which run reports instead of calling a handler.
        String flow = flowSpinner.getSelectedItem().toString();
        run(flow, flows.get(flow));
    }

    /**
     * A flow the handler lacks (or no entry here) is reported as not offered for the dialect.
     */
    private void run(String flow, Consumer<ExternalTerminal> start) {
        // The catch also covers an UnsupportedOperationException thrown inside the handler call.
        // Other exceptions are not caught here, for example a NumberFormatException from a
        // non-numeric port or amount.
        try {
            if (start == null) {
                throw new UnsupportedOperationException(flow);
            }
            // The terminal is built before the handler call, so its settings are parsed even for
            // flows that need no amount.
            start.accept(externalTerminal());
        } catch (UnsupportedOperationException e) {
            output.line(flow, "not offered for " + dialect);
        }
    }

    private ExternalTerminal externalTerminal() {
        // Rebuilt from appState on every start, so settings reloaded in onResume apply to the next
        // flow.
        ExternalTerminal.ExternalTerminalBuilder terminal = ExternalTerminal.builder()
                .ipAddress(appState.getHostname(dialect))
                .port(getPort())
                .compatibilityPort(getCompatibilityPort())
                .socketMode(appState.isSingleSocket(dialect) ? ExternalTerminal.SocketMode.SINGLE_SOCKET
                        : ExternalTerminal.SocketMode.DUAL_SOCKET);
        switch (dialect) {
            case "OPI-DE" -> terminal.terminalType(ExternalTerminal.TerminalType.OPI_DE);
            case "OPI-CH" -> terminal.terminalType(ExternalTerminal.TerminalType.OPI_CH);
            default -> terminal.terminalType(ExternalTerminal.TerminalType.OPI_NL);
        }
        // OPI-CH has no EAA settings.
        if (!"OPI-CH".equals(dialect)) {
            terminal.eaaMode(EaaMode.builder()
                    .startEaaMode(appState.getEaaStartMode(dialect))
                    .audioDevice(appState.getEaaAudioDevice(dialect))
                    .audioVolume(appState.getEaaAudioVolume(dialect))
                    .build());
        }
        return terminal.build();
    }

    private void keepForFollowUps(Result result) {
        // Only successful PaymentResults count. Failures and other result types leave both stored
        // values untouched.
        if (!(result instanceof PaymentResult) || result.state() != ResultState.SUCCESS) {
            return;
        }
        // Recover payment names the terminal's last transaction, whatever its kind. Kept in
        // state.json, so that it can be recovered after a restart too.
        appState.setPreviousPaymentId(dialect, result.requestId());
        AppStateFile.save(this, appState);
        // Refunds and reversals update the recoverable id but not lastPayment, so a later void or
        // sale after reservation still names the earlier payment.
        if (result.requestType() != RequestType.PAYMENT_REFUND && result.requestType() != RequestType.PAYMENT_REVERSAL) {
            // Held only in memory, so unlike the id in state.json it is empty again after the
            // activity is recreated.
            lastPayment = (PaymentResult) result;
        }
    }

    private String now() {
        return posTimestampFormatter.format(new Date());
    }

    private String lastApprovalCode() {
        // Gives null before any approved payment; the same holds for lastToken.
        return lastPayment != null ? lastPayment.approvalCode() : null;
    }

    private String lastToken() {
        return lastPayment != null ? lastPayment.token() : null;
    }

    private RequestType lastRequestType() {
        // Falls back to CARD_PAYMENT when there is no stored payment or its type is unset.
        return lastPayment != null && lastPayment.requestType() != null ? lastPayment.requestType() : RequestType.CARD_PAYMENT;
    }

    /**
     * The last payment's timestamp names it in a void; before any payment, the transaction id of
     * the settings.
     */
    private String lastTimestamp() {
        return lastPayment != null && lastPayment.timestamp() != null ? lastPayment.timestamp() : getTransactionId();
    }

    private Payment.PaymentBuilder payment(Payment.Type type, Money money) {
        // Each payment is stamped with the current local time. Callers add type-specific fields
        // before calling build().
        return Payment.builder().type(type).amount(money).posTimestamp(now());
    }

    /**
     * One entry per label of the flows_array_* arrays; each calls the current handler.
     */
    private void defineFlows() {
        flows.put("Payment", t -> handler.startPayment(t, payment(Payment.Type.SALE, getAmount()).build()));
        // Refunds carry the reference number from the settings, not data taken from lastPayment.
        flows.put("Refund", t -> handler.startRefund(t, Payment.Type.REFUND, getAmount(), getReferenceNumber()));
        // The OPI-NL handler sends these two arguments as approval code and token of the original.
        flows.put("Void", t -> handler.startVoid(t, Payment.Type.VOID, getAmount(),
                handler instanceof OpiNlFlowHandler ? lastApprovalCode() : lastTimestamp(), lastRequestType(),
                handler instanceof OpiNlFlowHandler ? lastToken() : null));
        flows.put("Status", t -> handler.startStatus(t));
        flows.put("Retrieve last ticket", t -> handler.startRetrieveLastTicket(t));
        // Uses the id kept in state.json, which keepForFollowUps updates for every successful
        // payment, refunds included.
        flows.put("Recover payment", t -> handler.recoverPayment(t, appState.getPreviousPaymentId(dialect)));
        flows.put("Period closing", t -> handler.performPeriodClosing(t));
        flows.put("Transaction overview", t -> handler.getTransactionOverview(t));
        flows.put("Abort on new connection", t -> handler.startAbortOnNewConnection(t));
        flows.put("Abort", t -> handler.startAbort(t));
        flows.put("Repeat last message", t -> handler.startRepeatLastMessage(t));
        flows.put("Read UID", t -> handler.startReadUID(t));
        flows.put("Activate terminal", t -> handler.activateTerminal(t));
        flows.put("Startup", t -> handler.startup(t));
        flows.put("Card reader status", t -> handler.startCardReaderStatus(t));
        flows.put("Payment after card read", t -> handler.startPaymentAfterCardRead(t, Payment.Type.SALE, getAmount()));
        // The external void sends no amount. It names the transaction by lastTimestamp and gives
        // that transaction's request type.
        flows.put("External void", t -> handler.startExternalVoid(t, payment(Payment.Type.VOID, null)
                .transactionId(lastTimestamp()).originalTransactionRequestType(lastRequestType()).build()));
        flows.put("Initialisation", t -> handler.startInitialisation(t));
        flows.put("Card read", t -> handler.startCardRead(t, getAmount()));
        flows.put("Card read with SecureId", t -> handler.startCardReadSecureID(t, getAmount()));
        flows.put("Ticket reprint period closing", t -> handler.ticketReprintPeriodClosing(t));
        flows.put("Repeat last service message", t -> handler.startRepeatLastServiceMessage(t));
        // No TMS parameter: the terminal's own TMS settings apply.
        flows.put("Call TMS", t -> handler.callTMS(t, null));
        flows.put("Factory reset", t -> handler.startFactoryReset(t));
        flows.put("Reset to factory settings", t -> handler.startResetToFactorySettings(t));
        flows.put("Service menu", t -> handler.startServiceMenu(t));
        flows.put("OAM server applications", t -> handler.oamServerApplications(t));
        flows.put("Diagnosis", t -> handler.startDiagnosis(t, TerminalOperationType.DIAGNOSIS));
        flows.put("Config data", t -> handler.startConfigDataRetrieval(t, TerminalAdministrationOperationType.CONFIG_DATA));
        flows.put("Authorisation by voice", t -> handler.authorisationByVoice(t, Payment.Type.SALE, getAmount(), null));
        flows.put("Terminal command", t -> handler.terminalCommand(t,
                TerminalCommandRequest.builder().totalAmount(getAmount()).build(), Agent.TAX_FREE));
        flows.put("Check password", t -> handler.checkPassword(t));
        flows.put("ELME version info", t -> handler.elmeVersionInfo(t));
        flows.put("Gift card balance", t -> handler.giftCardBalance(t));
        flows.put("Gift card activation", t -> handler.giftCardActivation(t, getAmount()));
        flows.put("Token", t -> handler.token(t));
        // Before any approved payment the token is null.
        flows.put("Refund with token", t -> handler.startRefundWithToken(t, Payment.Type.REFUND, getAmount(), lastToken()));
        flows.put("Login", t -> handler.login(t));
        // Sends a zero amount with scale 2, that is 0.00 in the selected currency, whatever is
        // typed in the amount field.
        flows.put("Account verification", t -> handler.accountVerification(t,
                payment(Payment.Type.SALE, new Money(BigDecimal.ZERO.setScale(2), currency())).build()));
        flows.put("ELME execute cron jobs", t -> handler.elmeExecuteCronJobs(t));
        // These three follow-ups reuse the approval code and token of lastPayment, and before any
        // approved payment they send nulls.
        flows.put("Sale after reservation", t -> handler.startSaleAfterReservation(t, Payment.Type.SALE, getAmount(),
                lastApprovalCode(), lastToken()));
        flows.put("Card reservation", t -> handler.startCardReservation(t, Payment.Type.SALE, getAmount()));
        flows.put("Reservation adjustment", t -> handler.startReservationAdjustment(t, Payment.Type.SALE, getAmount(),
                lastApprovalCode()));
        flows.put("Reservation adjustment no card present", t -> handler.startReservationAdjustmentNoCardPresent(t,
                Payment.Type.SALE, getAmount(), lastApprovalCode(), lastToken()));
        flows.put("Show menu", t -> handler.showTerminalMenu(t));
        flows.put("Card circuits", t -> handler.cardCircuits(t));
        flows.put("Flexo", t -> handler.flexo(t));
        flows.put("Card detection", t -> handler.cardDetection(t, CardDetectionRequest.builder().amount(getAmount()).build()));
        flows.put("Silent abort", t -> handler.silentAbort(t));
        flows.put("Online agent", t -> handler.onlineAgent(t,
                OnlineAgentRequest.builder().flexoRequest(Flexo.builder().build()).build()));
    }

    private Currency currency() {
        // Codes come from the currencies array. Currency.getInstance throws
        // IllegalArgumentException for a code that is not ISO 4217.
        return Currency.getInstance(currency.getSelectedItem().toString());
    }

    // DelegationFactory: every delegate writes to the output.

    @Override
    public PaymentDelegate createPaymentDelegate(String flow) {
        // Every delegate comes from output, so all flows share one text view and one follow-up
        // listener.
        return output.createPaymentDelegate(flow);
    }

    @Override
    public CardReaderStatusDelegate createCardReaderStatusDelegate(String flow) {
        return output.createCardReaderStatusDelegate(flow);
    }

    @Override
    public CardReadDelegate createCardReadDelegate(String flow) {
        return output.createCardReadDelegate(flow);
    }

    @Override
    public TerminalDelegate createPaymentAdministrationDelegate(String flow) {
        return output.createPaymentAdministrationDelegate(flow);
    }

    @Override
    public TokenDelegate createTokenDelegate(String flow) {
        return output.createTokenDelegate(flow);
    }

    // FlowData: the settings of the selected dialect and the amount on screen.

    @Override
    public String getTransactionId() {
        // All FlowData values come from the settings of the dialect selected when the screen last
        // resumed.
        return appState.getTransactionId(dialect);
    }

    @Override
    public String getReceiptNumber() {
        return appState.getReceiptNumber(dialect);
    }

    @Override
    public Integer getReferenceNumber() {
        return appState.getReferenceNumber(dialect);
    }

    @Override
    public Money getAmount() {
        // The typed text becomes a BigDecimal exactly as written, so "12.50" keeps scale 2. An
        // empty field gives null, which each flow passes on as no amount.
        return hasAmount() ? new Money(new BigDecimal(amount.getText().toString()), currency()) : null;
    }

    @Override
    public boolean hasAmount() {
        // Only the length is checked, so text that is not a number passes here and then fails in
        // the BigDecimal constructor.
        return amount.getText().length() > 0;
    }

    @Override
    public int getCompatibilityPort() {
        // The port settings are stored as strings. Integer.parseInt throws NumberFormatException
        // for empty or non-numeric text, and run does not catch it; the same holds for getPort.
        return Integer.parseInt(appState.getCompatibilityPort(dialect));
    }

    @Override
    public int getPort() {
        return Integer.parseInt(appState.getPort(dialect));
    }
}
