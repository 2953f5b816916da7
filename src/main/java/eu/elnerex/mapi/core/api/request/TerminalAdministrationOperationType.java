package eu.elnerex.mapi.core.api.request;

/**
 * description() is the wire text of the PrivateData type attribute.
 */
public enum TerminalAdministrationOperationType {
    CONFIG_DATA("ConfigData");

    private final String description;

    TerminalAdministrationOperationType(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
