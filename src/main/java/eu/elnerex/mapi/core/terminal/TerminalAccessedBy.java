package eu.elnerex.mapi.core.terminal;

/**
 * LOCAL terminals are reached over TCP by this device; CLOUD terminals bring their own
 * communication delegate, and the local busy checks do not apply to them.
 */
public enum TerminalAccessedBy {
    LOCAL,
    CLOUD
}
