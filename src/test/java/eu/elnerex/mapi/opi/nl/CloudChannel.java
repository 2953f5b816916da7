package eu.elnerex.mapi.opi.nl;

import static java.nio.charset.StandardCharsets.UTF_8;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The channel of a cloud terminal (its communication delegate): each message the flow writes is
 * answered with the next of the given messages, which may be in the IXRetail namespace as "@NS"
 * and carry the id of the flow's request as "@ID".
 */
final class CloudChannel implements OpiCommunicationDelegate {

    private final Queue<String> answers;
    private volatile MessageCallback callback;
    private volatile String requestId;

    private CloudChannel(String... answers) {
        this.answers = new ConcurrentLinkedQueue<>(List.of(answers));
    }

    static ExternalTerminal terminal(ExternalTerminal.TerminalType type, String... answers) {
        return ExternalTerminal.builder().terminalType(type).terminalAccessedBy(TerminalAccessedBy.CLOUD)
                .workstationId("POS1").communicationDelegate(new CloudChannel(answers)).build();
    }

    @Override
    public void write(byte[] data) {
        Matcher id = Pattern.compile("RequestID=\"([^\"]*)\"").matcher(new String(data, UTF_8));
        if (requestId == null && id.find()) {
            requestId = id.group(1);
        }
        String answer = answers.poll();
        if (answer != null) {
            callback.message(answer.replace("@NS", "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\"")
                    .replace("@ID", requestId).getBytes(UTF_8));
        }
    }

    @Override
    public void newMessage(MessageCallback callback) {
        this.callback = callback;
    }
}
