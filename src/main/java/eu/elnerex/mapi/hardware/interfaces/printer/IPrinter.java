/*
 * Printer module contract with three ways to learn a status: callbacks registered on the printer,
 * a PrinterStatusListener handed to one print call, or the return value of the blocking
 * printBitmap and of getStatus. Both printBitmap overloads take the same Bitmap and differ only in
 * how the outcome comes back.
 */
package eu.elnerex.mapi.hardware.interfaces.printer;

import android.graphics.Bitmap;
import android.os.Handler;

import eu.elnerex.mapi.hardware.implementations.printer.PrinterStatusListener;
import eu.elnerex.mapi.hardware.interfaces.module.Module;

public interface IPrinter extends Module {

    interface IPrinterCallback {
        void onStatusUpdate(EPrinterStatus status);
    }

    void registerPrinterCallback(IPrinterCallback callback);

    /** A null handler means the calling thread's. */
    void registerPrinterCallback(Handler handler, IPrinterCallback callback);

    void unregisterPrinterCallback(IPrinterCallback callback);

    void printBitmap(Bitmap bitmap, PrinterStatusListener printerStatusListener);

    /** Blocks until the printer has finished. */
    EPrinterStatus printBitmap(Bitmap bitmap);

    EPrinterStatus getStatus();

    int getPrinterWidth();
}
