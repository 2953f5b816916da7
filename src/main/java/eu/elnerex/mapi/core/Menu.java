package eu.elnerex.mapi.core;

/**
 * A menu for TerminalOutputDelegate.showTerminalOutputMenu. No flow shows one yet.
 */
public class Menu {
}
