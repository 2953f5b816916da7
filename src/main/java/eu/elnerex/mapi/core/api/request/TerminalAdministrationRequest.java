/*
 * Groups a terminal id, local network settings and a display orientation. Instances come from the
 * three-argument constructor, from the builder, or empty from the no-argument constructor. The
 * builder's setters may run in any order and overwrite earlier values before build() copies them
 * into the constructor. No field is checked, so a request may carry any subset of the three values
 * with the others null.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.terminal.DisplayOrientation;

public class TerminalAdministrationRequest {

    private String terminalID;

    private TerminalLocalNetworkSettings terminalLocalNetworkSettings;

    private DisplayOrientation displayOrientation;

    public static TerminalAdministrationRequestBuilder builder() {
        return new TerminalAdministrationRequestBuilder();
    }

    /**
     * All three fields start null and no setter exists, so an instance made this way returns null
     * from every getter.
     */
    public TerminalAdministrationRequest() {
    }

    public TerminalAdministrationRequest(String terminalID, TerminalLocalNetworkSettings terminalLocalNetworkSettings, DisplayOrientation displayOrientation) {
        this.terminalID = terminalID;
        this.terminalLocalNetworkSettings = terminalLocalNetworkSettings;
        this.displayOrientation = displayOrientation;
    }

    public String terminalID() {
        return this.terminalID;
    }

    public TerminalLocalNetworkSettings terminalLocalNetworkSettings() {
        return this.terminalLocalNetworkSettings;
    }

    public DisplayOrientation displayOrientation() {
        return this.displayOrientation;
    }

    /**
     * Each build() creates a new request from the builder's current references, so the builder can
     * be reused and later setter calls leave requests already built unchanged.
     */
    public static class TerminalAdministrationRequestBuilder {
        private DisplayOrientation displayOrientation;
        private String terminalID;
        private TerminalLocalNetworkSettings terminalLocalNetworkSettings;

        TerminalAdministrationRequestBuilder() {

        }
        /**
         * Passes the values in constructor order: id, network settings, orientation. The builder's
         * own field order differs and plays no part.
         */
        public TerminalAdministrationRequest build() {
            return new TerminalAdministrationRequest(terminalID, terminalLocalNetworkSettings, displayOrientation);
        }


        public TerminalAdministrationRequestBuilder displayOrientation(DisplayOrientation displayOrientation) {
            this.displayOrientation = displayOrientation;
            return this;
        }


        public TerminalAdministrationRequestBuilder terminalID(String terminalID) {
            this.terminalID = terminalID;
            return this;
        }


        public TerminalAdministrationRequestBuilder terminalLocalNetworkSettings(TerminalLocalNetworkSettings terminalLocalNetworkSettings) {
            this.terminalLocalNetworkSettings = terminalLocalNetworkSettings;
            return this;
        }


        public String toString() {
            return "TerminalAdministrationRequest.TerminalAdministrationRequestBuilder(terminalID=" + terminalID + ", terminalLocalNetworkSettings=" + terminalLocalNetworkSettings + ", displayOrientation=" + displayOrientation + ")";
        }
    }
}
