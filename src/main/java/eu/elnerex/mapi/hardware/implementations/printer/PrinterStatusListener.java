package eu.elnerex.mapi.hardware.implementations.printer;

import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.hardware.interfaces.printer.EPrinterStatus;

public interface PrinterStatusListener {
    void onSuccess(EPrinterStatus printerStatus);

    void onFailed(EPrinterStatus printerStatus);

    /**
     * A failure before anything reached the printer (no printer, nothing to print). A listener
     * that does not override this still learns of it through onFailed.
     */
    default void onError(Error error) {
        onFailed(EPrinterStatus.Unknown);
    }
}
