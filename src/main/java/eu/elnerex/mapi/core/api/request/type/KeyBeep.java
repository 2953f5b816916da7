/*
 * Holds a key beep setting that is either on or off.
 */
package eu.elnerex.mapi.core.api.request.type;

public enum KeyBeep {
    ON,
    OFF
}
