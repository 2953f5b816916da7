/*
 * Runs the full network search and expects it to find, exactly once, a terminal started on the
 * address given by the standin.host property. It first checks that every non-loopback IPv4 address
 * of the machine shares that address's first three octets; on a host with an address in another
 * network the search would cover other addresses, and the check fails before the search starts.
 */
package demo.mapi.ccv.eu.mapi_demo.activities;

import static demo.mapi.ccv.eu.mapi_demo.StandInApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import demo.mapi.ccv.eu.mapi_demo.R;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.util.Collections;

import standin.terminal.StandInTerminal;

/**
 * The discovery screen's "search all terminals", which scans the local /24. It runs only inside the
 * network namespace of the README, with -Dstandin.host=<another address of that /24>;
 * its name keeps it out of `mvn test`, so only -Dtest=TerminalDiscoverySearchAll runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalDiscoverySearchAll {

    @Test
    public void searchAllListsTheStandInOnceAndCompletes() throws Exception {
        String host = System.getProperty("standin.host");
        // Keeps everything up to and including the last dot, so a.b.c.d gives a.b.c. ; without the
        // property, host is null and this line throws.
        String network = host.substring(0, host.lastIndexOf('.') + 1);
        // The prefix keeps its trailing dot, so a third octet of 1 does not also match addresses
        // whose third octet is 10 or 100.
        assertTrue("every IPv4 address here must be in " + network + "0/24, the namespace's own network",
                Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
                        .flatMap(i -> Collections.list(i.getInetAddresses()).stream())
                        .filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress())
                        .allMatch(a -> a.getHostAddress().startsWith(network)));

        // Port 30002 is the one the search probes; the terminal listens before the click.
        try (StandInTerminal standIn = StandInTerminal.start(0, 30002)) { // on standin.host
            TerminalDiscoveryActivity screen = Robolectric.buildActivity(TerminalDiscoveryActivity.class).setup().get();
            screen.findViewById(R.id.terminal_discovery_search_all_terminals_button).performClick();

            // Allows up to 300 s, because probing a whole /24 takes far longer than the local
            // search; only the progress bar is checked here.
            assertTrue(await(() -> screen.progressBar.getVisibility() == View.GONE, 300_000));
            String output = screen.resultTextView.getText().toString();
            // Printed before the asserts so a failed count still shows what was found.
            System.out.println(output);
            assertEquals(output, 1, StringUtils.countMatches(output, "ExternalTerminal("));
            // The match includes the port, so the listing must be this terminal on standin.host.
            assertTrue(output, output.contains("ipAddress=" + host + ", port=30002"));
        }
    }
}
