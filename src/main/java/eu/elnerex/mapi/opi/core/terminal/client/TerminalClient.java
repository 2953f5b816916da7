package eu.elnerex.mapi.opi.core.terminal.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * One framed channel to the terminal, the only framing code of every dialect: each
 * message is a 4-byte big-endian length, then that many bytes of UTF-8 XML.
 * <ul>
 * <li>{@code send(String xml)} / {@code send(byte[] payload)}: writes one whole frame; safe to call
 * from several threads, frames never interleave. Throws IOException when the socket is gone.</li>
 * <li>{@code startReading(onMessage, onClosed)}: starts one daemon reader thread. It calls
 * {@code onMessage} once per whole message (however TCP splits it), in order, on that thread; when
 * the stream ends or fails it calls {@code onClosed} once (EOFException for an orderly end). After
 * {@link #close()} nothing more is reported: a closed channel is not a lost one.</li>
 * <li>{@code close()}: silent, idempotent.</li>
 * </ul>
 * Sockets come from {@link SocketFactory}, clients from {@link TerminalClientFactory}.
 */
public class TerminalClient {

    private final Socket socket;
    private volatile boolean closed;

    public TerminalClient(Socket socket) {
        this.socket = socket;
    }

    public void send(String xml) throws IOException {
        send(xml.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void send(byte[] payload) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), payload.length + 4));
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    public void startReading(Consumer<String> onMessage, Consumer<IOException> onClosed) {
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    int length = in.readInt();
                    if (length < 0) {
                        throw new IOException("Invalid frame length " + length);
                    }
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    onMessage.accept(new String(payload, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                if (!closed) {
                    close();
                    onClosed.accept(e);
                }
            }
        }, "[Thread: TerminalClient " + socket.getRemoteSocketAddress() + "]");
        reader.setDaemon(true);
        reader.start();
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing is silent
        }
    }
}
