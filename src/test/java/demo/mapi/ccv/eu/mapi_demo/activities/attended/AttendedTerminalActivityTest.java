/*
 * Tests the attended terminal screen and its settings screen under Robolectric, reaching the
 * attended screen through the start screen's button each time. Validation is checked on the
 * settings activity directly. The flow tests first save a dialect and the port of a local
 * StandInTerminal with StandInApp.pointAt, then open a fresh screen, choose a flow in the spinner
 * and poll the output for a result or error line. The saved state file is read and written by
 * AppStateFile, by the settings screen and by the attended screen, so a test that writes it before
 * opening a screen decides what that screen loads.
 */
package demo.mapi.ccv.eu.mapi_demo.activities.attended;

import static demo.mapi.ccv.eu.mapi_demo.StandInApp.await;
import static demo.mapi.ccv.eu.mapi_demo.StandInApp.awaitOutput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import demo.mapi.ccv.eu.mapi_demo.AppStateFile;
import demo.mapi.ccv.eu.mapi_demo.MapiDemoState;
import demo.mapi.ccv.eu.mapi_demo.R;
import demo.mapi.ccv.eu.mapi_demo.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.terminal.StandInTerminal;

@RunWith(RobolectricTestRunner.class)
public class AttendedTerminalActivityTest {

    /**
     * Opens a new attended screen on each call, so it reads the saved state as it is at that
     * moment.
     */
    private static AttendedTerminalActivity attended() {
        return StandInApp.openFromMain(R.id.attended_terminal_activity_button, AttendedTerminalActivity.class).get();
    }

    @Test
    public void settingsRefuseAnEmptyOrNonNumericPortOrReferenceNumber() {
        AttendedTerminalActivity attended = attended();
        shadowOf(attended).clickMenuItem(R.id.action_settings);
        // Builds the settings screen from the intent the menu click queued.
        AttendedSettingsActivity settings = Robolectric.buildActivity(AttendedSettingsActivity.class,
                shadowOf(attended).getNextStartedActivity()).setup().get();

        // An empty port and one with a letter O in place of a zero must both be refused, leaving
        // the screen open.
        for (String port : new String[] {"", "30O2"}) {
            settings.port.setText(port);
            settings.onClickSave();
            // The rejected port is the message, so a failure names the input that was accepted.
            assertNotNull(port, settings.port.getError());
            assertFalse(settings.isFinishing());
        }
        // A valid port is set first so that only the reference number can fail.
        settings.port.setText("30002");
        settings.referenceNumber.setText("12a");
        settings.onClickSave();
        assertNotNull(settings.referenceNumber.getError());
        assertFalse(settings.isFinishing());

        // An empty reference number is saved as none.
        settings.referenceNumber.setText("");
        settings.onClickSave();
        assertTrue(settings.isFinishing());
        // Read back from the file rather than the screen, so this checks what was stored under
        // OPI-DE.
        assertNull(AppStateFile.load(settings).getReferenceNumber("OPI-DE"));
    }

    /**
     * Walks the flows list of each dialect and names every flow that ends without a result.
     */
    @Test
    public void everyFlowOfEachDialectEndsInTheOutputWithItsResult() throws Exception {
        // Collects failures instead of asserting at once, so one run reports every flow that went
        // wrong.
        List<String> withoutResult = new ArrayList<>();
        try (StandInTerminal terminal = StandInTerminal.start(0, 0)) {
            // OPI-CH is given the port nlPort() reports, the same one as OPI-NL.
            Map<String, Integer> ports = Map.of("OPI-NL", terminal.nlPort(), "OPI-DE", terminal.dePort(), "OPI-CH", terminal.nlPort());
            for (String dialect : List.of("OPI-NL", "OPI-DE", "OPI-CH")) {
                // Saves the dialect and port before the screen opens, so the fresh screen uses
                // them.
                StandInApp.pointAt(dialect, ports.get(dialect));
                AttendedTerminalActivity attended = attended();
                Spinner flows = attended.findViewById(R.id.opi_spinner_layout);
                TextView output = attended.findViewById(R.id.output);
                // The count is read on each pass; the entries depend on the dialect saved above.
                for (int i = 0; i < flows.getCount(); i++) {
                    if ("Abort".equals(flows.getItemAtPosition(i))) {
                        continue; // it needs a running payment: abortEndsARunningPayment
                    }
                    // Clears the output so the check below sees only this flow's lines.
                    shadowOf(attended).clickMenuItem(R.id.action_clear_output);
                    flows.setSelection(i);
                    attended.findViewById(R.id.start_button).performClick();
                    // (?s) lets the dot cross line breaks, so the text can sit anywhere in the
                    // multi-line output that matches() must cover whole; the return value is
                    // ignored, since a timeout shows up as a missing result below.
                    await(() -> output.getText().toString().matches("(?s).*\\] (result|error).*|.*not offered.*"), 20_000);
                    // Any output without "result:", whether an error, a flow not offered or a
                    // timeout, is recorded with its text.
                    if (!output.getText().toString().contains("result:")) {
                        withoutResult.add(dialect + " " + flows.getItemAtPosition(i) + ": " + output.getText().toString().trim());
                    }
                }
            }
        }
        // Comparing with an empty string makes a failure print the whole list.
        assertEquals("", String.join("\n", withoutResult));
    }

    @Test
    public void anOpiChVoidNamesTheOriginalByItsTimestamp() throws Exception {
        try (StandInTerminal terminal = StandInTerminal.start(0, 0)) {
            StandInApp.pointAt("OPI-CH", terminal.nlPort());
            // Stores a transaction id for OPI-CH before the screen opens, so the void has an
            // original to name.
            MapiDemoState state = AppStateFile.load(RuntimeEnvironment.getApplication());
            state.setTransactionId("OPI-CH", "2026-12-17T10:00:00.000");
            AppStateFile.save(RuntimeEnvironment.getApplication(), state);
            AttendedTerminalActivity attended = attended();
            Spinner flows = attended.findViewById(R.id.opi_spinner_layout);
            // Looks for Void by its text rather than a fixed position; if it is missing, the flow
            // already selected runs and the wait below fails.
            for (int i = 0; i < flows.getCount(); i++) {
                if ("Void".equals(flows.getItemAtPosition(i))) {
                    flows.setSelection(i);
                }
            }
            attended.findViewById(R.id.start_button).performClick();
            TextView output = attended.findViewById(R.id.output);
            // The stored id must come back as the approval code, showing that the void carried it
            // to the terminal.
            assertTrue(output.getText().toString(), awaitOutput(output, "approvalCode=2026-12-17T10:00:00.000", 10_000));
        }
    }

    @Test
    public void anEmptyOrCutOffStateFileGivesTheDefaultSettings() throws Exception {
        // An empty file and one cut off in the middle of a string are both unreadable as JSON.
        for (String content : new String[] {"", "{\"selectedOpiProtocol\":\"OPI"}) {
            // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file.
            try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("state.json", 0)) {
                out.write(content.getBytes());
            }
            // A fresh screen on each pass, so it loads the file just written.
            AttendedTerminalActivity attended = attended();
            shadowOf(attended).clickMenuItem(R.id.action_settings);
            AttendedSettingsActivity settings = Robolectric.buildActivity(AttendedSettingsActivity.class,
                    shadowOf(attended).getNextStartedActivity()).setup().get();
            MapiDemoState defaults = new MapiDemoState();
            // The port shown must be the default for the default dialect, as a new MapiDemoState
            // reports them.
            assertEquals(defaults.getPort(defaults.selectedOpiProtocol()), settings.port.getText().toString());
        }
    }

    @Test
    public void abortEndsARunningPayment() throws Exception {
        // The terminal holds the payment for up to 10 s, leaving time to press abort while it
        // runs.
        try (StandInTerminal terminal = StandInTerminal.start(0, 0).holdMillis(10_000)) {
            StandInApp.pointAt("OPI-NL", terminal.nlPort());
            AttendedTerminalActivity attended = attended();
            TextView output = attended.findViewById(R.id.output);
            ((Spinner) attended.findViewById(R.id.opi_spinner_layout)).setSelection(0); // Payment
            attended.findViewById(R.id.start_button).performClick();
            assertTrue(awaitOutput(output, "terminal display", 10_000)); // the payment is at the terminal

            attended.findViewById(R.id.abort_button).performClick();
            // The payment's Aborted state comes first and the abort's own result within 1 s after;
            // && skips the second wait if the first fails.
            boolean aborted = awaitOutput(output, "state=Aborted", 10_000) && awaitOutput(output, "[Abort] result:", 1_000);
            assertTrue(output.getText().toString(), aborted);
        }
    }
}
