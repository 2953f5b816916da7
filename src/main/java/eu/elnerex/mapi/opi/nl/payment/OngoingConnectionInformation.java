package eu.elnerex.mapi.opi.nl.payment;

/**
 * The connection of the flow that runs now, for an abort on that same connection.
 */
public class OngoingConnectionInformation {

    private final OpiConnectionManager opiConnectionManager;

    public OngoingConnectionInformation(OpiConnectionManager opiConnectionManager) {
        this.opiConnectionManager = opiConnectionManager;
    }

    public OpiConnectionManager getOpiConnectionManager() {
        return opiConnectionManager;
    }
}
