package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;

/**
 * What the OPI-DE services share: the serializer, the socket factory and a way to run a flow on its
 * own thread.
 */
public abstract class BaseService {

    protected final XmlSerializer serializer;
    protected final SocketFactory socketFactory;

    protected BaseService(XmlSerializer serializer) {
        this(serializer, new SocketFactory(), null);
    }

    /**
     * The subclasses hand terminalClientFactory to their OpiServiceFactoryImpl themselves.
     */
    protected BaseService(XmlSerializer serializer, SocketFactory socketFactory, TerminalClientFactory terminalClientFactory) {
        this.serializer = serializer;
        this.socketFactory = socketFactory;
    }

    protected void run(Runnable runnable, String name) {
        Thread thread = new Thread(runnable);
        thread.setName("[Thread: " + name + "]");
        thread.start();
    }
}
