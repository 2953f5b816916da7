package eu.elnerex.mapi.core.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends every message to all registered loggers. The list may be changed from any thread while
 * messages are logged; a logger added twice gets each message twice.
 */
public final class MPALogging {

    private static final List<MPALogger> loggers = new CopyOnWriteArrayList<>();

    private MPALogging() {
    }

    public static void addLogger(MPALogger logger) {
        loggers.add(logger);
    }

    /**
     * Removes one registration of this logger.
     */
    public static void removeLogger(MPALogger logger) {
        loggers.remove(logger);
    }

    public static void log(String message) {
        for (MPALogger logger : loggers) {
            logger.log(message);
        }
    }

    /**
     * The message followed by the throwable's stack trace.
     */
    public static void log(String message, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        log(message + "\n" + stackTrace);
    }
}
