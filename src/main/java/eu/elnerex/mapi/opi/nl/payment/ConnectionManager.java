package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;

import java.util.concurrent.ExecutorService;

/**
 * Hands out a new OpiConnectionManager (one connection) per flow.
 */
public class ConnectionManager {

    /**
     * A second connection next to a running one (abort on a new connection) opens channel 0 only:
     * channel 1 is the POS's listening port, which the running connection already holds.
     */
    public enum ChannelSelector {
        ALL_CHANNELS,
        CHANNEL_0_ONLY
    }

    private final SocketFactory socketFactory = new SocketFactory();
    private final TerminalClientFactory terminalClientFactory = new TerminalClientFactory();

    public OpiConnectionManager getConnectionManager(ErrorDelegate errors, ExternalTerminal terminal, ExecutorService executor, OpiDialect dialect) {
        return getConnectionManager(errors, terminal, executor, dialect, ChannelSelector.ALL_CHANNELS);
    }

    /**
     * OPI-NL is the only dialect these connections speak (OPI-CH speaks it too).
     */
    public OpiConnectionManager getConnectionManager(ErrorDelegate errors, ExternalTerminal terminal, ExecutorService executor, OpiDialect dialect, ChannelSelector channels) {
        return new OpiConnectionManager(errors, terminal, executor, channels, socketFactory, terminalClientFactory);
    }
}
