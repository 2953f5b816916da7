/*
 * The stage of a log entry. ElkLogger clears its abort flags on a COMPLETED transaction.
 */
package eu.elnerex.mapi.core.util;

public enum LogStatus {
    INITIATED,
    COMPLETED
}
