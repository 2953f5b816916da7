/*
 * The two orientations a terminal display can have: portrait or landscape.
 */
package eu.elnerex.mapi.core.terminal;

public enum DisplayOrientation {
    PORTRAIT,
    LANDSCAPE
}
