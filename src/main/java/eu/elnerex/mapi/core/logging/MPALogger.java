/*
 * Receives each text message; implementations are registered with MPALogging.
 */
package eu.elnerex.mapi.core.logging;

public interface MPALogger {
    void log(String message);
}
