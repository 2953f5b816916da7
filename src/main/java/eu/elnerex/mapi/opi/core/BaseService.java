package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;

/**
 * What the OPI-DE services share: the serializer, the transport factories and a way to run a flow
 * on its own thread.
 */
public abstract class BaseService {

    protected final XmlSerializer serializer;
    protected final SocketFactory socketFactory;
    protected final TerminalClientFactory terminalClientFactory;

    protected BaseService(XmlSerializer serializer) {
        this(serializer, new SocketFactory(), new TerminalClientFactory());
    }

    protected BaseService(XmlSerializer serializer, SocketFactory socketFactory, TerminalClientFactory terminalClientFactory) {
        this.serializer = serializer;
        this.socketFactory = socketFactory;
        this.terminalClientFactory = terminalClientFactory;
    }

    protected void run(Runnable runnable, String name) {
        Thread thread = new Thread(runnable);
        thread.setName("[Thread: " + name + "]");
        thread.start();
    }
}
