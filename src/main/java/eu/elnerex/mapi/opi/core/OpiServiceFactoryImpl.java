/*
 * Hands out OpiService instances: a fresh one on each call, or one per ip:port kept in a static
 * map until that service's disconnect callback removes it.
 */
package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpiServiceFactoryImpl implements OpiServiceFactory {

    // Static: the app creates services per call, the connection must outlive them.
    private static final Map<String, OpiService> cache = new ConcurrentHashMap<>();

    private final TerminalClientFactory terminalClientFactory;

    public OpiServiceFactoryImpl() {
        this(new TerminalClientFactory());
    }

    public OpiServiceFactoryImpl(TerminalClientFactory terminalClientFactory) {
        this.terminalClientFactory = terminalClientFactory;
    }

    @Override
    public OpiService forTerminal(ExternalTerminal terminal, SocketFactory socketFactory) {
        // An uncached service has no map entry to leave, so its disconnect callback does nothing.
        return new OpiService(terminal, socketFactory, terminalClientFactory, service -> { });
    }

    @Override
    public OpiService forTerminalCached(ExternalTerminal terminal, SocketFactory socketFactory) {
        String key = terminal.ipAddress() + ":" + terminal.port();
        // computeIfAbsent gives every concurrent lookup for one key the same service; remove(k,
        // service) drops the entry only while it still maps to this service, so a late disconnect
        // of an old service cannot evict a newer one.
        return cache.computeIfAbsent(key, k ->
                new OpiService(terminal, socketFactory, terminalClientFactory, service -> cache.remove(k, service)));
    }
}
