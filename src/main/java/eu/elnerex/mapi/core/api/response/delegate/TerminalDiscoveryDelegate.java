package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;

public interface TerminalDiscoveryDelegate {
    /**
     * Each terminal as soon as it answered.
     */
    void onNextTerminal(ExternalTerminal terminal);

    /**
     * All terminals found, once the search is over or aborted.
     */
    void onComplete(List<ExternalTerminal> terminals);

    void onError(Error error);
}
