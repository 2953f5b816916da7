package demo.mapi.ccv.eu.mapi_demo.activities;

import static org.junit.Assert.assertEquals;

import com.pax.neptunelite.api.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RebootActivityTest {

    @Test
    public void openingTheScreenAsksTheDeviceToReboot() {
        int before = StandInDevice.rebootRequests;
        Robolectric.buildActivity(RebootActivity.class).setup();
        assertEquals(before + 1, StandInDevice.rebootRequests);
    }
}
