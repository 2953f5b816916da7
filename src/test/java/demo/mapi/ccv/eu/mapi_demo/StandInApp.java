package demo.mapi.ccv.eu.mapi_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import demo.mapi.ccv.eu.mapi_demo.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * The app as the tests drive it: screens opened from MainActivity, state.json pointed at the
 * stand-in terminal on loopback, and waiting while the terminal's answers reach the UI thread.
 */
public final class StandInApp {

    private StandInApp() {
    }

    /**
     * Saves settings as AttendedSettingsActivity would: the dialect, selected, at 127.0.0.1:port.
     */
    public static void pointAt(String dialect, int port) {
        MapiDemoState state = new MapiDemoState();
        state.selectedOpiProtocol(dialect);
        state.setHostname(dialect, "127.0.0.1");
        state.setPort(dialect, String.valueOf(port));
        state.setCompatibilityPort(dialect, String.valueOf(port));
        AppStateFile.save(RuntimeEnvironment.getApplication(), state);
    }

    /**
     * Clicks the view and returns the intent of the screen it started (null if none).
     */
    public static Intent click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Starts MainActivity and opens the screen behind one of its buttons.
     */
    public static <T extends Activity> ActivityController<T> openFromMain(int buttonId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(screen, click(main, buttonId)).setup();
    }

    public static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static boolean awaitOutput(TextView output, String text, long millis) {
        return await(() -> output.getText().toString().contains(text), millis);
    }
}
