package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClient;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;
import eu.elnerex.mapi.opi.core.util.OpiMessageAnalyzer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The OPI-DE connection to one terminal, on the shared framed transport (TerminalClient).
 * Channel 0 is a client socket to ipAddress:port; with a DUAL_SOCKET terminal the POS also listens
 * on compatibilityPort (channel 1), where the terminal sends device requests.
 * <p>
 * Messages go to listeners, on the reader thread: a response whose RequestID was registered with
 * {@link #listener(String, Listener)} goes to that listener once (an abort next to a running
 * payment); everything else goes to the flow that set {@link #listener(Listener)}. Connect
 * failures, T2 timeouts and a lost connection reach every listener through onError, synchronously.
 */
public class OpiService {

    public interface Listener {
        void onMessage(String xml);

        void onError(MAPIError error);
    }

    private final ExternalTerminal terminal;
    private final SocketFactory socketFactory;
    private final TerminalClientFactory terminalClientFactory;
    private final Consumer<OpiService> onDisconnect;
    private final OpiMessageAnalyzer analyzer = new OpiMessageAnalyzer();

    private volatile Listener listener;
    private final Map<String, Listener> requestListeners = new ConcurrentHashMap<>();

    private volatile TerminalClient channel0;
    private volatile ServerSocket channel1Server;
    private final List<TerminalClient> channel1 = new CopyOnWriteArrayList<>();
    // Where the last device request came from; its DeviceResponse goes back there.
    private volatile TerminalClient deviceRequestChannel;

    OpiService(ExternalTerminal terminal, SocketFactory socketFactory, TerminalClientFactory terminalClientFactory, Consumer<OpiService> onDisconnect) {
        this.terminal = terminal;
        this.socketFactory = socketFactory;
        this.terminalClientFactory = terminalClientFactory;
        this.onDisconnect = onDisconnect;
    }

    /**
     * The flow that owns the connection.
     */
    public void listener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The one response whose RequestID is requestId goes to this listener instead of the owner.
     */
    public void listener(String requestId, Listener listener) {
        requestListeners.put(requestId, listener);
    }

    /**
     * Does nothing when already connected. A failure is reported as FAILED_TO_CONNECT_TO_TERMINAL.
     */
    public synchronized void connect() {
        if (channel0 != null) {
            return;
        }
        try {
            TerminalClient client = terminalClientFactory.create(socketFactory.createSocket(terminal.ipAddress(), terminal.port()));
            channel0 = client;
            client.startReading(xml -> received(client, xml), e -> lost(client, e));
            if (ExternalTerminal.SocketMode.DUAL_SOCKET.equals(terminal.socketMode())) {
                listenOnChannel1();
            }
        } catch (IOException e) {
            MPALogging.log("Failed to connect to terminal " + terminal, e);
            close();
            reportError(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL);
        }
    }

    private void listenOnChannel1() throws IOException {
        ServerSocket server = socketFactory.createServerSocket(terminal.compatibilityPort());
        channel1Server = server;
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    TerminalClient client = terminalClientFactory.create(socket);
                    channel1.add(client);
                    // The terminal may close channel 1 between device requests; only channel 0 counts.
                    client.startReading(xml -> received(client, xml), e -> channel1.remove(client));
                }
            } catch (IOException e) {
                // closed by disconnect
            }
        }, "[Thread: OpiService channel 1]");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void sendToTerminal(String xml) {
        TerminalClient target = channel0;
        TerminalClient deviceChannel = deviceRequestChannel;
        if (deviceChannel != null && xml.contains("<DeviceResponse")) {
            target = deviceChannel;
        }
        try {
            if (target == null) {
                throw new IOException("Not connected");
            }
            target.send(xml);
        } catch (IOException e) {
            MPALogging.log("Failed to send to terminal " + terminal, e);
            drop();
            reportError(MAPIError.TERMINAL_CONNECTION_LOST);
        }
    }

    /**
     * Called by a flow whose T2 ran out: reports RESPONSE_TIMEOUT and drops the connection.
     */
    public void t2Timeout() {
        drop();
        reportError(MAPIError.RESPONSE_TIMEOUT);
    }

    /**
     * Silent for the flow that owns the connection; a cached service leaves the cache. A flow still
     * waiting here for the answer to its own request (an abort next to the payment) can no longer
     * get it, so it learns that the connection is gone.
     */
    public void disconnect() {
        drop();
        for (Listener requestListener : requestListeners.values()) {
            requestListener.onError(MAPIError.TERMINAL_CONNECTION_LOST);
        }
        requestListeners.clear();
    }

    private void drop() {
        close();
        onDisconnect.accept(this);
    }

    private synchronized void close() {
        if (channel0 != null) {
            channel0.close();
            channel0 = null;
        }
        if (channel1Server != null) {
            try {
                channel1Server.close();
            } catch (IOException ignored) {
                // closing is silent
            }
            channel1Server = null;
        }
        for (TerminalClient client : channel1) {
            client.close();
        }
        channel1.clear();
        deviceRequestChannel = null;
    }

    private void received(TerminalClient from, String xml) {
        if (analyzer.isDeviceRequest(xml)) {
            deviceRequestChannel = from;
        } else {
            Listener requestListener = analyzer.extractRequestId(xml).map(requestListeners::remove).orElse(null);
            if (requestListener != null) {
                requestListener.onMessage(xml);
                return;
            }
        }
        Listener owner = listener;
        if (owner != null) {
            owner.onMessage(xml);
        } else {
            MPALogging.log("No flow for terminal message, dropped: " + xml);
        }
    }

    private void lost(TerminalClient client, IOException e) {
        if (client != channel0) {
            return;
        }
        MPALogging.log("Connection to terminal " + terminal + " lost", e);
        drop();
        reportError(MAPIError.TERMINAL_CONNECTION_LOST);
    }

    private void reportError(MAPIError error) {
        for (Listener requestListener : requestListeners.values()) {
            requestListener.onError(error);
        }
        requestListeners.clear();
        Listener owner = listener;
        if (owner != null) {
            owner.onError(error);
        }
    }
}
