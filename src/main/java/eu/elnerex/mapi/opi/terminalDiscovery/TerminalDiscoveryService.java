package eu.elnerex.mapi.opi.terminalDiscovery;

import eu.elnerex.mapi.core.api.TerminalDiscoveryApi;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;

/**
 * A discovery for one dialect: which ports it probes and how it checks a terminal that answers.
 */
public interface TerminalDiscoveryService extends TerminalDiscoveryApi {

    List<String> ipAddresses(boolean localhostOnly);

    /**
     * Asks the terminal for its status; reports through sendSuccess or sendError.
     */
    void terminalStatus(ExternalTerminal terminal);

    int getPort();

    int getCompatibilityPort();

    ExternalTerminal.TerminalType getTerminalType();
}
