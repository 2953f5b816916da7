package eu.elnerex.mapi.opi.core.terminal.client;

import java.net.Socket;

/**
 * Wraps a connected socket in a framed TerminalClient. Override to put something else under the
 * transport.
 */
public class TerminalClientFactory {

    public TerminalClient create(Socket socket) {
        return new TerminalClient(socket);
    }
}
