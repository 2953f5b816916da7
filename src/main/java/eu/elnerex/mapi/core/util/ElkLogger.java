package eu.elnerex.mapi.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import eu.elnerex.mapi.core.logging.MPALogging;

/**
 * Writes each LogRequest as one JSON line through MPALogging, with the abort flags of the running
 * flow added. There is no remote endpoint.
 */
public final class ElkLogger {

    private static final ElkLogger instance = new ElkLogger();

    private final Gson gson = new Gson();
    private boolean abortByMerchant;
    private boolean abortOnNewConnection;

    private ElkLogger() {
    }

    public static ElkLogger instance() {
        return instance;
    }

    public synchronized void setAbortByMerchant(boolean abortByMerchant) {
        this.abortByMerchant = abortByMerchant;
    }

    public synchronized void setAbortOnNewConnection(boolean abortOnNewConnection) {
        this.abortOnNewConnection = abortOnNewConnection;
    }

    public synchronized void log(LogRequest request) {
        JsonObject entry = gson.toJsonTree(request).getAsJsonObject();
        entry.addProperty("abort_by_merchant", abortByMerchant);
        entry.addProperty("abort_on_new_connection", abortOnNewConnection);
        MPALogging.log(entry.toString());
        // The flags describe the transaction an abort ended; once it is logged as completed they
        // are cleared so the next transaction starts without them.
        if (LogType.TRANSACTION.equals(request.type()) && LogStatus.COMPLETED.equals(request.transaction_status())) {
            abortByMerchant = false;
            abortOnNewConnection = false;
        }
    }
}
