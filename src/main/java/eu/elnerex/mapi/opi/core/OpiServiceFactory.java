package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;

/**
 * Gives the services for a terminal. Neither method connects: that happens in OpiService.connect()
 * on the flow's thread.
 */
public interface OpiServiceFactory {

    /**
     * A new service, used by one flow.
     */
    OpiService forTerminal(ExternalTerminal terminal, SocketFactory socketFactory);

    /**
     * One service per ip:port until it disconnects, so that a payment, its abort and a payment
     * after a card read share the connection.
     */
    OpiService forTerminalCached(ExternalTerminal terminal, SocketFactory socketFactory);
}
