/*
 * Opens the certification tests screen from the attended screen's menu, recreates it as a
 * configuration change would, and checks that a test's button loads the bundled HTML page at that
 * test's anchor. It also reads the asset itself to confirm the anchor exists, because the WebView
 * shadow records the loaded URL without rendering the page.
 */
package demo.mapi.ccv.eu.mapi_demo.activities.attended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import demo.mapi.ccv.eu.mapi_demo.R;
import demo.mapi.ccv.eu.mapi_demo.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AttendedCertificationTestsFragmentTest {

    @Test
    public void aCertificationTestOpensItsSectionOfThePages() throws Exception {
        AttendedTerminalActivity attended =
                StandInApp.openFromMain(R.id.attended_terminal_activity_button, AttendedTerminalActivity.class).get();
        shadowOf(attended).clickMenuItem(R.id.action_certification_test_url);
        // a recreated screen (after a rotation) holds one fragment, the restored one
        AttendedCertificationTestsActivity tests = Robolectric.buildActivity(AttendedCertificationTestsActivity.class,
                shadowOf(attended).getNextStartedActivity()).setup().recreate().get();
        // A second fragment would mean one was added again on recreate on top of the restored one.
        assertEquals(1, tests.getSupportFragmentManager().getFragments().size());

        tests.findViewById(R.id.transaction_happy_flow).performClick();
        // Idles the main looper so anything the click posted has run before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView browser = tests.findViewById(R.id.browser);
        assertEquals("file:///android_asset/certification_tests.html#transaction_happy_flow",
                shadowOf(browser).getLastLoadedUrl());
        try (InputStream pages = tests.getAssets().open("certification_tests.html")) {
            // Matching the section id ties the URL's anchor to a real part of the page.
            assertTrue(new String(pages.readAllBytes(), StandardCharsets.UTF_8).contains("<section id=\"transaction_happy_flow\">"));
        }
    }
}
