/*
 * Starts terminal discovery on a new named thread and relays its results back through
 * AndroidMainLoopScheduler. The scan itself is done by an OpiDeTerminalDiscoveryService held for
 * this object's lifetime. MainThreadDelegate wraps the caller's delegate so that each result is
 * posted rather than delivered directly from the worker thread.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.api.TerminalDiscoveryApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.OpiDeTerminalDiscoveryService;

import java.util.List;

/**
 * Searches the terminals. The scan connects to many addresses, so it runs on a worker thread; the
 * delegate is called on the main thread, where the app updates its views.
 */
public class TerminalDiscoveryService implements TerminalDiscoveryApi {

    /**
     * One scanner per instance, so abortTerminalDiscovery reaches the scan that
     * automaticTerminalDiscovery started on this same object.
     */
    private final eu.elnerex.mapi.opi.terminalDiscovery.TerminalDiscoveryService discovery = new OpiDeTerminalDiscoveryService();

    @Override
    public void automaticTerminalDiscovery(TerminalDiscoveryDelegate delegate, boolean localOnly) {
        TerminalDiscoveryDelegate onMainThread = new MainThreadDelegate(delegate);
        // The wrapper is built before the thread starts, and the method returns at once; each call
        // starts a fresh thread.
        Thread thread = new Thread(() -> discovery.automaticTerminalDiscovery(onMainThread, localOnly));
        thread.setName("[Thread: Terminal Discovery]");
        thread.start();
    }

    @Override
    public void abortTerminalDiscovery() {
        // Runs on the caller's thread and goes straight to the shared scanner; this method does
        // not join the worker thread.
        discovery.abortTerminalDiscovery();
    }

    /**
     * Posts every callback to the main thread.
     */
    private static class MainThreadDelegate implements TerminalDiscoveryDelegate {

        private final TerminalDiscoveryDelegate delegate;

        MainThreadDelegate(TerminalDiscoveryDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onNextTerminal(ExternalTerminal terminal) {
            AndroidMainLoopScheduler.instance().execute(() -> delegate.onNextTerminal(terminal));
        }

        @Override
        public void onComplete(List<ExternalTerminal> terminals) {
            AndroidMainLoopScheduler.instance().execute(() -> delegate.onComplete(terminals));
        }

        @Override
        public void onError(Error error) {
            AndroidMainLoopScheduler.instance().execute(() -> delegate.onError(error));
        }
    }
}
