package eu.elnerex.mapi.opi.nl.util;

/**
 * Default workstation id of the state machines, before Builder.workstationId(..) sets the
 * terminal's own.
 */
public final class Workstation {

    private Workstation() {
    }

    public static String id() {
        return eu.elnerex.mapi.core.Workstation.id(null);
    }
}
