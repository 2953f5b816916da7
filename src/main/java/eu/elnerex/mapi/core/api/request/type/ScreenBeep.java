package eu.elnerex.mapi.core.api.request.type;

/**
 * Written as the ScreenBeep attribute by name().
 */
public enum ScreenBeep {
    ON,
    OFF
}
