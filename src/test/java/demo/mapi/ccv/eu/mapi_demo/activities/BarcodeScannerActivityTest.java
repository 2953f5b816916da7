/*
 * Drives the barcode scanner screen under Robolectric with the camera shadowed. A system property
 * supplies the code the scan reports, the shadow keeps the camera the scanner opens, and the test
 * hands that camera one preview frame. The view finder's surface callbacks must fire before the
 * frame is sent. The main looper is idled afterwards so that the result dialog has been shown
 * before its text is read.
 */
package demo.mapi.ccv.eu.mapi_demo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.pax.neptunelite.api.StandInDevice;

import demo.mapi.ccv.eu.mapi_demo.R;
import demo.mapi.ccv.eu.mapi_demo.StandInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BarcodeScannerActivityTest.OpenedCamera.class)
public class BarcodeScannerActivityTest {

    /** Keeps the camera that the scanner opens, so that the test can hand it a frame. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Set on every call to open(); it stays null until the scanner opens a camera.
         */
        static Camera last;

        @Implementation
        protected static Camera open() {
            // Delegates to the stock shadow so the camera behaves as usual, and only records the
            // instance it returns.
            return last = ShadowCamera.open();
        }
    }

    @After
    public void takeTheCodeAway() {
        // Clears the code after each test so that a later test in the same run does not scan it.
        System.clearProperty(StandInDevice.SCAN_CODE_PROPERTY);
    }

    @Test
    public void scansTheCodeInFrontOfTheCameraIntoTheResultDialog() {
        System.setProperty(StandInDevice.SCAN_CODE_PROPERTY, "8712345678906");
        ActivityController<BarcodeScannerActivity> screen =
                StandInApp.openFromMain(R.id.barcode_scanner, BarcodeScannerActivity.class);
        screen.pause().resume(); // e.g. a permission prompt: the scan stopped in onPause starts again

        // the view finder gets its surface only after onStart; the scanner waits for it
        SurfaceView viewFinder = screen.get().findViewById(R.id.view_finder);
        // Iterates over a copy because a callback may add or remove callbacks while surfaceCreated
        // runs, which could break iteration over the live list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(viewFinder).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(viewFinder.getHolder());
        }
        // A zeroed buffer of 320*240*3/2 = 115200 bytes, the size of a 320 by 240 frame at one and
        // a half bytes per pixel; its content is never checked, since the expected text is the
        // property value.
        shadowOf(OpenedCamera.last).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        // Runs whatever the preview callback posted to the main thread, so the dialog exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("8712345678906", message.getText().toString());
        // Takes the screen through pause, stop and destroy so that it does not outlive the test.
        screen.pause().stop().destroy();
    }
}
