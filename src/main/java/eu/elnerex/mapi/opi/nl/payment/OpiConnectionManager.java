package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClient;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;
import eu.elnerex.mapi.opi.core.util.OpiMessageAnalyzer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * One OPI-NL connection to the terminal on the framed TerminalClient transport. Channel 0 is the
 * POS's client socket (requests and responses, and in single socket mode also the device requests);
 * in dual socket mode channel 1 is a server socket on the compatibility port on which the terminal
 * sends its device requests. Several communication delegates may share the connection (an abort
 * next to a payment): responses go to all of them, each machine keeps its own; device requests go
 * to the first (owning) one only, so they are answered once.
 */
public class OpiConnectionManager {

    private static final ScheduledExecutorService T2_TIMERS = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "OPI-NL T2");
        thread.setDaemon(true);
        return thread;
    });

    private final OpiMessageAnalyzer messageAnalyzer = new OpiMessageAnalyzer();
    private final ErrorDelegate errors;
    private final ExternalTerminal terminal;
    private final ExecutorService executor;
    private final ConnectionManager.ChannelSelector channels;
    private final SocketFactory socketFactory;
    private final TerminalClientFactory terminalClientFactory;
    private final List<CommunicationDelegate> delegates = new CopyOnWriteArrayList<>();
    private volatile TerminalClient channel0;
    private volatile TerminalClient channel1;
    private volatile ServerSocket channel1Server;
    private volatile StateMachineManager stateMachineManager;

    OpiConnectionManager(ErrorDelegate errors, ExternalTerminal terminal, ExecutorService executor,
                         ConnectionManager.ChannelSelector channels, SocketFactory socketFactory,
                         TerminalClientFactory terminalClientFactory) {
        this.errors = errors;
        this.terminal = terminal;
        this.executor = executor;
        this.channels = channels;
        this.socketFactory = socketFactory;
        this.terminalClientFactory = terminalClientFactory;
    }

    /**
     * A channel for one machine. T2 runs from each request it writes until the response with that
     * request's id arrives and restarts on every message in between; on expiry RESPONSE_TIMEOUT goes
     * to errors, and the connection is closed if the delegate is the owning one.
     */
    public OpiCommunicationDelegate createOpiCommunicationDelegate(ErrorDelegate errors, long t2TimeoutMillis) {
        CommunicationDelegate delegate = new CommunicationDelegate(errors, t2TimeoutMillis);
        delegates.add(delegate);
        return delegate;
    }

    public void setStateMachineManager(StateMachineManager stateMachineManager) {
        this.stateMachineManager = stateMachineManager;
    }

    /**
     * Opens nothing while no delegate was created on this connection (a cloud terminal that brings
     * its own communication delegate).
     */
    public void connect() throws IOException {
        if (delegates.isEmpty()) {
            return;
        }
        channel0 = terminalClientFactory.create(socketFactory.createSocket(terminal.ipAddress(), terminal.port()));
        if (ExternalTerminal.SocketMode.DUAL_SOCKET.equals(terminal.socketMode())
                && channels != ConnectionManager.ChannelSelector.CHANNEL_0_ONLY) {
            channel1Server = socketFactory.createServerSocket(terminal.compatibilityPort());
        }
    }

    public void startListeningForMessages() {
        TerminalClient client = channel0;
        if (client != null) {
            client.startReading(this::received, this::connectionLost);
        }
        ServerSocket server = channel1Server;
        if (server != null) {
            Thread accept = new Thread(() -> {
                try {
                    channel1 = terminalClientFactory.create(server.accept());
                    channel1.startReading(this::received, this::connectionLost);
                } catch (IOException closed) {
                    // the connection was closed before the terminal connected
                }
            }, "OPI-NL channel 1");
            accept.setDaemon(true);
            accept.start();
        }
    }

    /**
     * Silent; the delegates stay registered, so a machine may connect again (repeat last message).
     * Only the owner's T2 stops: an abort still waiting on this connection times out and reports,
     * which gives its abort slot back.
     */
    public void close() {
        if (!delegates.isEmpty()) {
            delegates.get(0).stopT2();
        }
        closeChannels();
    }

    private void closeChannels() {
        TerminalClient client0 = channel0;
        TerminalClient client1 = channel1;
        ServerSocket server = channel1Server;
        channel0 = null;
        channel1 = null;
        channel1Server = null;
        if (client0 != null) {
            client0.close();
        }
        if (client1 != null) {
            client1.close();
        }
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closing is silent
            }
        }
    }

    /**
     * Handled on the flow's executor, so a flow's messages and the app's answers run one at a time.
     */
    private void received(String xml) {
        try {
            executor.execute(() -> dispatch(xml));
        } catch (RejectedExecutionException shutDown) {
            dispatch(xml);
        }
    }

    private void dispatch(String xml) {
        if (messageAnalyzer.isDeviceRequest(xml)) {
            if (!delegates.isEmpty()) {
                delegates.get(0).deliver(xml, true);
            }
        } else {
            for (CommunicationDelegate delegate : delegates) {
                delegate.deliver(xml, false);
            }
        }
    }

    /**
     * Reported only to the delegates still waiting for an answer: the owner's through the
     * connection's error sink, the others' through their own.
     */
    private void connectionLost(IOException cause) {
        MPALogging.log("Connection to the terminal lost: " + cause);
        closeChannels();
        StateMachineManager manager = stateMachineManager;
        if (manager != null) {
            manager.connectionClosed(this);
        }
        for (CommunicationDelegate delegate : delegates) {
            if (delegate.awaitingResponse()) {
                delegate.stopT2();
                report(delegate == delegates.get(0) ? errors : delegate.errors, MAPIError.TERMINAL_CONNECTION_LOST);
            }
        }
    }

    private static void report(ErrorDelegate errorDelegate, MAPIError error) {
        errorDelegate.onError(error);
        errorDelegate.onError(new Error(error));
    }

    private final class CommunicationDelegate implements OpiCommunicationDelegate {

        private final ErrorDelegate errors;
        private final long t2TimeoutMillis;
        private volatile MessageCallback callback;
        private volatile String awaitedRequestId;
        private ScheduledFuture<?> t2;

        CommunicationDelegate(ErrorDelegate errors, long t2TimeoutMillis) {
            this.errors = errors;
            this.t2TimeoutMillis = t2TimeoutMillis;
        }

        @Override
        public void write(byte[] data) {
            String xml = new String(data, UTF_8);
            boolean deviceResponse = xml.contains("<DeviceResponse");
            if (!deviceResponse) {
                awaitedRequestId = messageAnalyzer.extractRequestId(xml).orElse(null);
                startT2();
            }
            TerminalClient client = deviceResponse && channel1 != null ? channel1 : channel0;
            try {
                if (client == null) {
                    throw new IOException("not connected");
                }
                client.send(data);
            } catch (IOException e) {
                MPALogging.log("Failed to write to the terminal: " + e.getMessage(), e);
                stopT2();
                report(errors, MAPIError.TERMINAL_CONNECTION_LOST);
            }
        }

        @Override
        public void newMessage(MessageCallback callback) {
            this.callback = callback;
        }

        void deliver(String xml, boolean deviceRequest) {
            String requestId = awaitedRequestId;
            if (requestId != null) {
                if (!deviceRequest && requestId.equals(messageAnalyzer.extractRequestId(xml).orElse(null))) {
                    stopT2();
                } else {
                    startT2();
                }
            }
            MessageCallback messageCallback = callback;
            if (messageCallback != null) {
                messageCallback.message(xml.getBytes(UTF_8));
            }
        }

        boolean awaitingResponse() {
            return awaitedRequestId != null;
        }

        synchronized void startT2() {
            if (t2 != null) {
                t2.cancel(false);
            }
            t2 = T2_TIMERS.schedule(this::t2Expired, t2TimeoutMillis, TimeUnit.MILLISECONDS);
        }

        synchronized void stopT2() {
            awaitedRequestId = null;
            if (t2 != null) {
                t2.cancel(false);
                t2 = null;
            }
        }

        private void t2Expired() {
            synchronized (this) {
                if (awaitedRequestId == null) {
                    return;
                }
                awaitedRequestId = null;
                t2 = null;
            }
            MPALogging.log("No answer from the terminal within " + t2TimeoutMillis + " ms");
            report(errors, MAPIError.RESPONSE_TIMEOUT);
            StateMachineManager manager = stateMachineManager;
            if (this == delegates.get(0)) {
                close();
                if (manager != null) {
                    manager.connectionClosed(OpiConnectionManager.this);
                }
            }
        }
    }
}
