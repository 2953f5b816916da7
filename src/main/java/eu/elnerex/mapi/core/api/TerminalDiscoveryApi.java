package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;

public interface TerminalDiscoveryApi {

    /**
     * localOnly limits the search to this device; otherwise the local /24 network is scanned too.
     */
    void automaticTerminalDiscovery(TerminalDiscoveryDelegate delegate, boolean localOnly);

    void abortTerminalDiscovery();

    default void areTerminalsAvailable(List<ExternalTerminal> terminals, TerminalDiscoveryDelegate delegate) {
        delegate.onError(new Error(MAPIError.FUNCTION_NOT_SUPPORTED));
    }
}
