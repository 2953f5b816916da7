package eu.elnerex.mapi.core.api.request;

/**
 * Each name must also be a RequestType constant: the OPI-DE service sends
 * RequestType.valueOf(type.toString()), so toString stays name().
 */
public enum TerminalOperationType {
    DIAGNOSIS
}
