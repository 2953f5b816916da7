/*
 * Opens the reboot screen from the start screen and checks that the device's reboot request
 * counter rose by exactly one.
 */
package demo.mapi.ccv.eu.mapi_demo.activities;

import static org.junit.Assert.assertEquals;

import com.pax.neptunelite.api.StandInDevice;

import demo.mapi.ccv.eu.mapi_demo.R;
import demo.mapi.ccv.eu.mapi_demo.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RebootActivityTest {

    @Test
    public void rebootFromTheStartScreenAsksTheDeviceToReboot() {
        // Reads the counter first because it is static and may already have been raised earlier in
        // the same run.
        int before = StandInDevice.rebootRequests;
        StandInApp.openFromMain(R.id.reboot_button, RebootActivity.class);
        assertEquals(before + 1, StandInDevice.rebootRequests);
    }
}
