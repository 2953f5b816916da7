/*
 * Exercises terminal discovery against real sockets on the loopback interface: a StandInTerminal
 * answering on 30002, a bare ServerSocket that accepts but never replies, and no listener at all.
 * Each screen test clicks the local search button and polls until the progress bar is gone and the
 * search button is visible again, the state the screen returns to when a search ends. The third
 * test calls the OPI-DE discovery service directly and turns its delegate callbacks into a
 * CompletableFuture, so the JUnit thread can wait on the result with a time limit.
 */
package demo.mapi.ccv.eu.mapi_demo.activities;

import static demo.mapi.ccv.eu.mapi_demo.StandInApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import demo.mapi.ccv.eu.mapi_demo.R;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.OpiDeTerminalDiscoveryService;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.terminal.StandInTerminal;

/**
 * The discovery screen's "local terminals only" and abort, and the OPI-DE discovery's check of
 * given terminals. The search probes the fixed port 30002 (then 20002) on 127.0.0.1, so the
 * terminal there must take 30002.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalDiscoveryActivityTest {

    /**
     * JUnit creates a new instance for every test method, so each test gets its own freshly set-up
     * screen.
     */
    private final TerminalDiscoveryActivity screen = Robolectric.buildActivity(TerminalDiscoveryActivity.class).setup().get();

    /**
     * Polls until both views show the idle state and returns false if that has not happened within
     * millis.
     */
    private boolean searchCompletes(long millis) {
        return await(() -> screen.progressBar.getVisibility() == View.GONE
                && screen.searchLocalTerminalsOnlyButton.getVisibility() == View.VISIBLE, millis);
    }

    @Test
    public void localOnlyListsTheStandInOnceAndCompletes() throws Exception {
        // The first port 0 takes any free port; the second is fixed at 30002 because that is the
        // port the search probes.
        try (StandInTerminal standIn = StandInTerminal.start(0, 30002)) {
            screen.findViewById(R.id.terminal_discovery_search_local_terminals_only_button).performClick();

            assertTrue(searchCompletes(10_000));
            String output = screen.resultTextView.getText().toString();
            // The terminal must be listed once and not repeated.
            assertEquals(output, 1, StringUtils.countMatches(output, "ExternalTerminal("));
            assertTrue(output, output.contains("ipAddress=127.0.0.1, port=30002"));
        }
    }

    @Test
    public void abortEndsASearchWhoseTerminalHasNotAnswered() throws Exception {
        // Binds only to loopback with a backlog of 50, so the search can connect but nothing is
        // ever written back.
        try (ServerSocket silent = new ServerSocket(30002, 50, InetAddress.getLoopbackAddress())) {
            // Bounds each accept to 10 s, so a search that never connects fails the test instead
            // of hanging it.
            silent.setSoTimeout(10_000);
            screen.findViewById(R.id.terminal_discovery_search_local_terminals_only_button).performClick();
            // The first connection only finds the port open and is closed at once.
            silent.accept().close(); // the port probe
            try (Socket statusCheck = silent.accept()) { // waits up to 150 s for an answer that never comes
                // Abort is pressed while the second connection is still open, so the search is
                // blocked on it.
                screen.findViewById(R.id.terminal_discovery_abort_button).performClick();

                // Only 2 s are allowed, far shorter than the status check's own wait, so passing
                // shows that the abort ended the search and not a timeout.
                assertTrue(searchCompletes(2_000));
                // An aborted search leaves the result text empty.
                assertEquals("", screen.resultTextView.getText().toString());
            }
        }
    }

    @Test
    public void givenTerminalsAreCheckedAndCompleteWithTheOnesThatAnswer() throws Exception {
        try (StandInTerminal standIn = StandInTerminal.start(0, 0)) {
            // Built by hand with the port the terminal actually bound for OPI-DE.
            ExternalTerminal terminal = ExternalTerminal.builder().ipAddress("127.0.0.1").port(standIn.dePort())
                    .terminalType(ExternalTerminal.TerminalType.OPI_DE).build();
            // Completed from whatever thread the service calls back on; get with a timeout lets
            // the test thread wait without hanging.
            CompletableFuture<List<ExternalTerminal>> completed = new CompletableFuture<>();
            // onNextTerminal stays empty because only the final list is checked.
            new OpiDeTerminalDiscoveryService().areTerminalsAvailable(List.of(terminal), new TerminalDiscoveryDelegate() {
                @Override
                public void onNextTerminal(ExternalTerminal found) {
                }

                @Override
                public void onComplete(List<ExternalTerminal> terminals) {
                    completed.complete(terminals);
                }

                @Override
                public void onError(Error error) {
                    // Wraps the error in an AssertionError, so get() rethrows it as the cause of
                    // an ExecutionException and the test fails with it.
                    completed.completeExceptionally(new AssertionError(error));
                }
            });

            // The completed list must hold just the given terminal, compared with
            // ExternalTerminal's equals.
            assertEquals(List.of(terminal), completed.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void withNothingListeningTheSearchCompletesWithAnEmptyList() {
        // Nothing in this test listens on the probed ports, so every probe finds them closed.
        screen.findViewById(R.id.terminal_discovery_search_local_terminals_only_button).performClick();

        // An empty search must still end and restore the idle state.
        assertTrue(searchCompletes(10_000));
        assertEquals("", screen.resultTextView.getText().toString());
    }
}
