package eu.elnerex.mapi.opi.nl.domain;

/**
 * Log sink of the state machines; StateMachineManager.createLogger() supplies one.
 */
public interface Logger {
    void log(LogLevel level, String description);
}
