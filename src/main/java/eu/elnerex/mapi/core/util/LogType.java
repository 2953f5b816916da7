/*
 * The kind of a log entry. ElkLogger resets its abort flags only for TRANSACTION entries.
 */
package eu.elnerex.mapi.core.util;

public enum LogType {
    TRANSACTION,
    TERMINAL_ACTION
}
