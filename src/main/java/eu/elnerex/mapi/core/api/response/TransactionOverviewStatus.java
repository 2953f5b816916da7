package eu.elnerex.mapi.core.api.response;

/**
 * The constants are the upper-cased Status text of an OPI Reconciliation; callers map with
 * valueOf(status.toUpperCase()).
 */
public enum TransactionOverviewStatus {
    OPEN,
    CLOSED
}
