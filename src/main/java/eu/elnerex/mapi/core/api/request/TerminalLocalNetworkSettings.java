package eu.elnerex.mapi.core.api.request;

/**
 * Network settings for a terminal administration request. No flow sends them yet.
 */
public class TerminalLocalNetworkSettings {
}
