/*
 * Drives the unattended screen's buttons against a StandInTerminal started for each test on free
 * ports and saved as the OPI-NL terminal before the test body runs. Most tests call open() and
 * then press(), which clicks a button and waits up to 20 s for a marker in the output, so a chain
 * of press calls runs one operation after another. Some operations need an earlier one, such as a
 * financial advice or a cancel after a pre-authorisation, and the output keeps growing across
 * presses until clear() empties it. The settings tests change the saved state before open(), since
 * the screen is opened only after the state is saved.
 */
package demo.mapi.ccv.eu.mapi_demo.activities.unattended;

import static demo.mapi.ccv.eu.mapi_demo.StandInApp.awaitOutput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import demo.mapi.ccv.eu.mapi_demo.AppStateFile;
import demo.mapi.ccv.eu.mapi_demo.MapiDemoState;
import demo.mapi.ccv.eu.mapi_demo.R;
import demo.mapi.ccv.eu.mapi_demo.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import standin.rest.StandInRestServer;
import standin.terminal.StandInTerminal;

/**
 * The unattended screen, opened from MainActivity, against the stand-in terminal (and the REST
 * stand-in in API mode).
 */
@RunWith(RobolectricTestRunner.class)
public class UnAttendedTerminalActivityTest {

    /**
     * The key under which this dialect's settings are saved and read.
     */
    private static final String NL = "OPI-NL";

    private StandInTerminal terminal;
    /**
     * Set only by open(); press and clear use it, so they must follow open().
     */
    private ActivityController<UnAttendedTerminalActivity> screen;
    private TextView output;

    @Before
    public void pointAtStandIn() throws Exception {
        // Zero lets the terminal bind any free ports; nlPort() reports the one used.
        terminal = StandInTerminal.start(0, 0);
        StandInApp.pointAt(NL, terminal.nlPort());
    }

    @After
    public void stopStandIn() throws Exception {
        // Closing here also runs when a test fails, freeing the ports for the next test.
        terminal.close();
    }

    private void open() {
        screen = StandInApp.openFromMain(R.id.unattended_terminal_activity_button, UnAttendedTerminalActivity.class);
        // Looked up on each open, so press waits on this screen's output view.
        output = screen.get().findViewById(R.id.unattended_output);
    }

    /**
     * Presses the button and returns the output once it holds the text.
     */
    private String press(int button, String until) {
        screen.get().findViewById(button).performClick();
        // The current output is the failure message, so a timeout shows what the screen wrote
        // instead.
        assertTrue(output.getText().toString(), awaitOutput(output, until, 20_000));
        // Returns the whole output, which still holds earlier lines unless clear() was called.
        return output.getText().toString();
    }

    private void clear() {
        // Uses the menu item so that the screen's own clearing code runs.
        shadowOf(screen.get()).clickMenuItem(R.id.action_clear_output);
    }

    @Test
    public void preAuthorisationAndItsCancel() {
        open();
        String mifare = press(R.id.pre_authorisation_mifare_cards, "[Pre-authorisation Mifare cards] result:");
        // The Mifare pre-authorisation succeeds without a tracking token, while the plain one
        // below returns a token for tracking.
        assertTrue(mifare, mifare.contains("state=Success") && !mifare.contains("trackingToken"));
        String preAuthorised = press(R.id.pre_authorisation, "[Pre-authorisation] result:");
        assertTrue(preAuthorised, preAuthorised.contains("tokenPurpose=TRACKING"));
        // The cancel follows the pre-authorisation it refers to, on the same terminal.
        assertTrue(press(R.id.cancel_pre_authorisation, "[Cancel pre-authorisation] result:").contains("state=Success"));
    }

    @Test
    public void financialAdviceSettlesThePreAuthorisation() {
        open();
        // Before any pre-authorisation the screen refuses the advice with this message.
        press(R.id.financial_advice, "[Financial advice] refused: no pre-authorisation");
        press(R.id.pre_authorisation, "[Pre-authorisation] result:");
        String advised = press(R.id.financial_advice, "[Financial advice] result:");
        assertTrue(advised, advised.contains("state=Success"));
    }

    @Test
    public void retrieveOpenPreAuthorisations() {
        open();
        press(R.id.pre_authorisation, "[Pre-authorisation] result:");
        String listed = press(R.id.retrieve_open_pre_authorisations, "[Retrieve open pre-authorisations] result:");
        // The open list must hold at least the pre-authorisation made just before.
        assertTrue(listed, listed.contains("openPreAuthorisations=[OpenPreAuthorisation("));
    }

    @Test
    public void deliveryBoxPaymentSucceeds() {
        open();
        String paid = press(R.id.payment_deliverybox_success, "[Payment] result:");
        // Delivery is reported on its own line, in addition to the result.
        assertTrue(paid, paid.contains("[Payment] goods or services delivered: true"));
        assertTrue(paid, paid.contains("state=Success"));
    }

    @Test
    public void deliveryBoxPaymentFails() {
        open();
        // Waits for the failed delivery line first; the Failure state is then waited on
        // separately.
        press(R.id.payment_deliverybox_failed, "[Payment] goods or services delivered: false");
        assertTrue(output.getText().toString(), awaitOutput(output, "state=Failure", 20_000));
    }

    @Test
    public void cardValidationDetectionTunnelAndUidReads() {
        open();
        // Validation returns a token for tracking, like a pre-authorisation.
        assertTrue(press(R.id.card_validation, "[Card validation] result:").contains("tokenPurpose=TRACKING"));
        press(R.id.card_detection, "[Card detection] result:");
        // The marker is a substring, so the wait also passes when the UID continues after these
        // characters.
        press(R.id.read_card_uid_flexo, "[Card detection] card UID: 04A1B2");
        // The tunnel reply must be the UID followed by 9000, the ISO 7816 status word for success.
        assertTrue(press(R.id.read_card_uid_card_tunnel, "[Online agent] result:").contains("04A1B2C39000"));
        // Cleared so that the next check cannot match the previous tunnel result.
        clear();
        assertTrue(press(R.id.apdu_card_tunnel, "[Online agent] result:").contains("response=9000,"));
    }

    @Test
    public void cardCircuits() {
        open();
        // MAESTRO must be among the circuits listed.
        assertTrue(press(R.id.card_circuits, "[Card circuits] result:").contains("MAESTRO"));
    }

    @Test
    public void eachAbortKindEndsARunningPayment() throws Exception {
        // Set before open so that every payment in the loop stays running long enough to abort.
        terminal.holdMillis(10_000);
        open();
        // Map.of gives no fixed iteration order, so the three aborts may run in any order and each
        // must end its own payment.
        Map<Integer, String> aborts = Map.of(R.id.normal_abort, "[Abort] result:", R.id.silent_abort, "[Silent abort] result:",
                R.id.abort_on_new_connection_button, "[Abort on new connection] result:");
        for (Map.Entry<Integer, String> abort : aborts.entrySet()) {
            clear();
            // Waits until the payment reports delivery before the abort is pressed.
            press(R.id.payment_deliverybox_success, "[Payment] goods or services delivered: true");
            press(abort.getKey(), abort.getValue());
            // The state line gets its own wait, after the abort's result has been seen.
            assertTrue(output.getText().toString(), awaitOutput(output, "state=Aborted", 10_000));
            Thread.sleep(200); // the payment flag is given back right after the result
        }
    }

    @Test
    public void periodClosingAndPartialClosing() {
        open();
        // Both the full and the partial closing must report shift 1 as closed.
        assertTrue(press(R.id.perform_period_closing, "[Period closing] result:").contains("shiftNumber=1, status=CLOSED"));
        // Clearing keeps the first closing's result from satisfying the second check.
        clear();
        assertTrue(press(R.id.perform_partial_period_closing, "[Period closing] result:").contains("shiftNumber=1, status=CLOSED"));
    }

    @Test
    public void transactionOverview() {
        open();
        // The overview must show an open status.
        assertTrue(press(R.id.get_transaction_overview, "[Transaction overview] result:").contains("status=OPEN"));
    }

    @Test
    public void lastTicket() {
        open();
        press(R.id.payment_deliverybox_success, "[Payment] result:");
        assertTrue(press(R.id.retrieve_last_ticket, "[Retrieve last ticket] customer receipt:").contains("STAND-IN TERMINAL"));
    }

    @Test
    public void recovery() {
        open();
        press(R.id.payment_deliverybox_success, "[Payment] result:");
        // A payment is made first so that recovery has one to recover.
        assertTrue(press(R.id.payment_recovery, "[Recover payment] result:").contains("state=Success"));
    }

    @Test
    public void status() {
        open();
        // The status result must contain SN-STANDIN1.
        assertTrue(press(R.id.status, "[Status] result:").contains("SN-STANDIN1"));
    }

    @Test
    public void settingsSavedAndUsed() {
        // Starts in REST mode with a hostname where nothing listens, so the later status succeeds
        // only if the edited settings were saved and used.
        MapiDemoState state = AppStateFile.load(RuntimeEnvironment.getApplication());
        state.setRestApi(NL, true);
        state.setUnAttendedHostname(NL, "127.0.0.2"); // loopback, where nothing listens
        AppStateFile.save(RuntimeEnvironment.getApplication(), state);
        open();
        shadowOf(screen.get()).clickMenuItem(R.id.action_settings);
        // Pauses as starting another activity would, before the settings screen is built.
        screen.pause();
        UnAttendedSettingsActivity settings = Robolectric.buildActivity(UnAttendedSettingsActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        ((EditText) settings.findViewById(R.id.unattended_terminal_ip)).setText("127.0.0.1");
        // The sdk button turns REST mode off for this dialect, which the saved state confirms
        // below.
        settings.findViewById(R.id.sdk_button).performClick();
        settings.findViewById(R.id.terminal_save_button).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(AppStateFile.load(settings).getRestApi(NL));
        assertEquals("127.0.0.1", AppStateFile.load(settings).getUnAttendedHostname(NL));

        screen.resume();
        assertTrue(press(R.id.status, "[Status] result:").contains("SN-STANDIN1"));
    }

    @Test
    public void oneOperationInApiMode() throws Exception {
        MapiDemoState state = AppStateFile.load(RuntimeEnvironment.getApplication());
        state.setRestApi(NL, true);
        AppStateFile.save(RuntimeEnvironment.getApplication(), state);
        // StandInRestServer listens on 8080; with REST mode saved, the pre-authorisation's answer
        // in the output is JSON.
        try (StandInRestServer rest = StandInRestServer.start(8080)) {
            open();
            String answered = press(R.id.pre_authorisation, "[Pre-authorisation] result:");
            assertTrue(answered, answered.contains("\"operation\":\"pre_authorisation\""));
            assertTrue(answered, answered.contains("\"result\":\"Success\""));
            // The JSON must carry both amounts, each written with two decimals.
            assertTrue(answered, answered.contains("\"minimumAmount\":\"2.00\"") && answered.contains("\"totalAmount\":\"50.00\""));
        }
    }

    @Test
    public void aMissingAmountIsRefused() {
        open();
        EditText total = screen.get().findViewById(R.id.unattended_total_amount);
        total.setText("");
        press(R.id.pre_authorisation, "[Pre-authorisation] refused: Total amount required");
        // The refusal also sets an error on the empty field.
        assertNotNull(total.getError());
    }
}
