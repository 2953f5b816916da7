/*
 * Checks the start screen end to end. The first test presses each navigation button and starts the
 * activity named by the resulting intent. The second test saves settings through the settings
 * screen and confirms that the attended screen acts on them after it resumes, by running a payment
 * against a local StandInTerminal. Order matters there: the attended screen is paused before
 * settings open and resumed only after the save, and the test expects the saved dialect, hostname
 * and port to be in effect from then on.
 */
package demo.mapi.ccv.eu.mapi_demo.activities;

import static demo.mapi.ccv.eu.mapi_demo.StandInApp.awaitOutput;
import static demo.mapi.ccv.eu.mapi_demo.StandInApp.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import demo.mapi.ccv.eu.mapi_demo.R;
import demo.mapi.ccv.eu.mapi_demo.StandInApp;
import demo.mapi.ccv.eu.mapi_demo.activities.attended.AttendedSettingsActivity;
import demo.mapi.ccv.eu.mapi_demo.activities.attended.AttendedTerminalActivity;
import demo.mapi.ccv.eu.mapi_demo.activities.unattended.UnAttendedTerminalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.terminal.StandInTerminal;

/**
 * The program from its start screen. The second test is the README's start command: it runs the
 * app under Robolectric against the stand-in terminal and prints the attended screen's output.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsAndItsFiveButtonsOpenTheirScreens() {
        // setup() runs create, start, post-create, resume and visible, so the layout and toolbar
        // exist before the checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull("the toolbar is the action bar", main.getSupportActionBar());

        // A LinkedHashMap keeps the buttons in insertion order, so a failure always points at the
        // same first broken button.
        Map<Integer, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put(R.id.attended_terminal_activity_button, AttendedTerminalActivity.class);
        screens.put(R.id.unattended_terminal_activity_button, UnAttendedTerminalActivity.class);
        screens.put(R.id.terminal_discovery_activity_button, TerminalDiscoveryActivity.class);
        screens.put(R.id.barcode_scanner, BarcodeScannerActivity.class);
        screens.put(R.id.reboot_button, RebootActivity.class);
        screens.forEach((button, screen) -> {
            // The test takes the Intent returned by StandInApp's click helper as the one this
            // button started.
            Intent intent = click(main, button);
            // Compares class names because the intent names its target only through a component.
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            // Building the target with the same intent and running setup also catches a screen
            // that fails while starting, not only a wrong target.
            Robolectric.buildActivity(screen, intent).setup();
        });
    }

    @Test
    public void settingsSavedAreWhatTheAttendedScreenUses() throws Exception {
        // Zero lets the terminal take any free port, which nlPort() later reports;
        // try-with-resources closes it even when an assertion fails.
        try (StandInTerminal terminal = StandInTerminal.start(0, 0)) {
            ActivityController<AttendedTerminalActivity> attended =
                    StandInApp.openFromMain(R.id.attended_terminal_activity_button, AttendedTerminalActivity.class);
            shadowOf(attended.get()).clickMenuItem(R.id.action_settings);
            // Pauses the attended screen as starting another activity would, so the later resume
            // is the same step as coming back from settings.
            attended.pause();
            // The menu click only queued this intent; here it is taken from the shadow's list of
            // started activities.
            Intent toSettings = shadowOf(attended.get()).getNextStartedActivity();
            AttendedSettingsActivity settings = Robolectric.buildActivity(AttendedSettingsActivity.class, toSettings).setup().get();
            settings.opiDialectSpinner.setSelection(0); // OPI-NL
            // Runs whatever the dialect change posted to the main looper before the hostname and
            // port are typed.
            shadowOf(Looper.getMainLooper()).idle();
            settings.hostname.setText("127.0.0.1");
            settings.port.setText(String.valueOf(terminal.nlPort()));
            settings.findViewById(R.id.terminal_save_button).performClick();
            // Finishing shows that the save passed validation; a rejected field keeps the screen
            // open.
            assertTrue(settings.isFinishing());

            attended.resume();
            Spinner flows = attended.get().findViewById(R.id.opi_spinner_layout);
            // The flows list must have as many entries as the OPI-NL flows array, which shows the
            // saved dialect was applied.
            assertEquals(attended.get().getResources().getStringArray(R.array.flows_array_opi_nl).length, flows.getCount());
            ((EditText) attended.get().findViewById(R.id.amount)).setText("12.50");
            flows.setSelection(0); // Payment
            attended.get().findViewById(R.id.start_button).performClick();
            TextView output = attended.get().findViewById(R.id.output);
            // Waits up to 20 s for the payment's result line; the output is printed either way, so
            // a failed run still shows what the screen wrote.
            boolean ended = awaitOutput(output, "[Payment] result:", 20_000);
            System.out.println(output.getText());
            assertTrue(ended);
            // The typed amount must appear in the output, so it reached the request rather than a
            // default value.
            assertTrue(output.getText().toString().contains("12.50"));
        }
    }
}
