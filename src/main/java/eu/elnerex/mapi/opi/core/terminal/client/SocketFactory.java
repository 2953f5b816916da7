package eu.elnerex.mapi.opi.core.terminal.client;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Opens the sockets to the terminal: channel 0 as a client, channel 1 (dual socket) as a server the
 * terminal connects to. Override to put something else under the transport.
 */
public class SocketFactory {

    public Socket createSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port);
    }
}
