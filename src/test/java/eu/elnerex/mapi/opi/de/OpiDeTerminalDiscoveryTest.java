package eu.elnerex.mapi.opi.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import eu.elnerex.mapi.api.TerminalDiscoveryService;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import standin.terminal.StandInTerminal;

/**
 * "Local only" discovery as TerminalDiscoveryActivity runs it. The discovery probes the fixed
 * OPI-DE port (30002, else 20002), so the stand-in takes whichever of them is free on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class OpiDeTerminalDiscoveryTest {

    private static StandInTerminal standInOnDiscoveryPort() {
        for (int port : new int[] {30002, 20002}) {
            try {
                return StandInTerminal.start(0, port);
            } catch (IOException taken) {
                // try the fallback port
            }
        }
        return null;
    }

    @Test
    public void localOnlyDiscoveryFindsTheStandIn() throws Exception {
        StandInTerminal standIn = standInOnDiscoveryPort();
        assumeTrue("both OPI-DE discovery ports are taken", standIn != null);
        try (standIn) {
            List<?>[] found = new List<?>[1];
            new TerminalDiscoveryService().automaticTerminalDiscovery(new TerminalDiscoveryDelegate() {
                @Override
                public void onNextTerminal(ExternalTerminal terminal) {
                }

                @Override
                public void onComplete(List<ExternalTerminal> terminals) {
                    found[0] = terminals;
                }

                @Override
                public void onError(Error error) {
                    found[0] = List.of(error);
                }
            }, true);
            for (int i = 0; i < 1000 && found[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            assertEquals(1, found[0].size());
            ExternalTerminal terminal = (ExternalTerminal) found[0].get(0);
            assertEquals("127.0.0.1", terminal.ipAddress());
            assertEquals(standIn.dePort(), terminal.port());
            assertEquals(ExternalTerminal.TerminalType.OPI_DE, terminal.terminalType());
        }
    }
}
