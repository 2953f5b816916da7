/*
 * Plays the terminal side by hand over a real loopback connection. One socket is wrapped by
 * TerminalClientFactory, and the accepted socket stands for the terminal. The test reads the
 * client's outgoing frame as a 4-byte big-endian length followed by the UTF-8 payload. It then
 * writes a frame back in three chunks and expects one whole message from the client's reader.
 */
package eu.elnerex.mapi.opi.core.terminal.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The framing over a real socket: the length counts UTF-8 bytes, and a frame that TCP delivers in
 * pieces still arrives as one message.
 */
public class TerminalClientTest {

    @Test
    public void framesCountBytesAndSurviveSplitReads() throws Exception {
        // In UTF-8, ü and ß take 2 bytes each and € takes 3, so the byte length is larger than the
        // character count. A length that counted characters would therefore fail the check.
        String xml = "<ServiceRequest Text=\"Grüße €\"/>";
        byte[] payload = xml.getBytes(StandardCharsets.UTF_8);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket("127.0.0.1", server.getLocalPort());
             Socket terminal = server.accept()) {
            TerminalClient client = new TerminalClientFactory().create(socket);
            BlockingQueue<String> received = new ArrayBlockingQueue<>(2);
            // Received messages go into a queue the test can poll, and read errors are ignored.
            client.startReading(received::add, e -> { });

            client.send(xml);
            DataInputStream in = new DataInputStream(terminal.getInputStream());
            // DataInputStream.readInt reads the 4-byte prefix as a big-endian int, the same order
            // as ByteBuffer's putInt.
            assertEquals(payload.length, in.readInt());
            byte[] sent = new byte[payload.length];
            in.readFully(sent);
            assertEquals(xml, new String(sent, StandardCharsets.UTF_8));

            byte[] frame = ByteBuffer.allocate(4 + payload.length).putInt(payload.length).put(payload).array();
            OutputStream out = terminal.getOutputStream();
            // Cutting at 2 splits the length prefix and cutting at 9 splits the payload. The 50 ms
            // pauses give each piece a chance to arrive on its own, so the client has to join
            // them.
            for (int[] piece : new int[][]{{0, 2}, {2, 9}, {9, frame.length}}) {
                out.write(frame, piece[0], piece[1] - piece[0]);
                out.flush();
                Thread.sleep(50);
            }
            // The poll waits up to five seconds and returns null if no whole message arrived, so
            // the assert then fails.
            assertEquals(xml, received.poll(5, TimeUnit.SECONDS));
            client.close();
        }
    }
}
