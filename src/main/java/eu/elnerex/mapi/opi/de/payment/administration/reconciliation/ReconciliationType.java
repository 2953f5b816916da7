package eu.elnerex.mapi.opi.de.payment.administration.reconciliation;

import eu.elnerex.mapi.core.RequestType;

/**
 * The reconciliations of the OPI-DE terminal: the request each sends and the action name it is
 * logged under. Only a period closing closes the period; the others report the totals.
 */
public enum ReconciliationType {
    PERIOD_CLOSING(RequestType.RECONCILIATION_WITH_CLOSURE, "period closing"),
    PARTIAL_PERIOD_CLOSING(RequestType.RECONCILIATION, "partial period closing"),
    TRANSACTION_OVERVIEW(RequestType.RECONCILIATION, "transaction overview");

    private final RequestType requestType;
    private final String logActionType;

    ReconciliationType(RequestType requestType, String logActionType) {
        this.requestType = requestType;
        this.logActionType = logActionType;
    }

    public RequestType requestType() {
        return requestType;
    }

    public String logActionType() {
        return logActionType;
    }
}
