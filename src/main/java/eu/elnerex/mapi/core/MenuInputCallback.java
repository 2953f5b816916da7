package eu.elnerex.mapi.core;

/**
 * The answer to a menu of TerminalOutputDelegate.showTerminalOutputMenu. No flow shows one yet.
 */
public interface MenuInputCallback {
}
