/*
 * Two logging levels, TRACE and DEBUG, taken by Logger.log.
 */
package eu.elnerex.mapi.opi.nl.domain;

public enum LogLevel {
    TRACE,
    DEBUG
}
