package eu.elnerex.mapi.opi.terminalDiscovery;

/**
 * The older discovery delegate: also told, without details, when no network is usable.
 */
public interface TerminalDiscoveryDelegate extends eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate {

    void onError();
}
