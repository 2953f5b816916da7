/*
 * Routes barcode scanning, receipt printing and reboot requests to device modules, looked up
 * through a ModuleManager that each scan or print call builds from the caller's Activity or
 * Context. Before using a module, scans and prints check that the needed module type exists. If it
 * does not, they report MODULE_DOES_NOT_EXISTS to the caller's delegate or listener instead of
 * throwing. Both scanBarcode overloads keep their module and delegate in fields, so a later
 * stopScanBarcode acts on the most recent scan. Receipts are rendered to a bitmap by
 * PaymentReceiptBitmapGenerator and then printed through the same path as a plain bitmap.
 */
package eu.elnerex.mapi.hardware;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.hardware.implementations.ModuleManager;
import eu.elnerex.mapi.hardware.implementations.ModuleType;
import eu.elnerex.mapi.hardware.implementations.PaymentReceiptBitmapGenerator;
import eu.elnerex.mapi.hardware.implementations.barcodeScanner.PaxBarcodeScannerModule;
import eu.elnerex.mapi.hardware.implementations.factory.PaxFactory;
import eu.elnerex.mapi.hardware.implementations.printer.PaxPrinterModule;
import eu.elnerex.mapi.hardware.implementations.printer.PrinterStatusListener;
import eu.elnerex.mapi.hardware.interfaces.IModuleManager;
import eu.elnerex.mapi.hardware.interfaces.barcodeScanner.BarcodeScannerDelegate;

public class PaxService implements HardwareService {
    /**
     * Replaced by every scan and print call, and read only within that same call.
     */
    private IModuleManager moduleManager;
    /**
     * Set only when the requested module exists, so a failed lookup leaves the module of an
     * earlier scan in place for stopScanBarcode.
     */
    private PaxBarcodeScannerModule barcodeScannerModule;
    private BarcodeScannerDelegate barcodeScannerDelegate;

    @Override
    public void scanBarcode(int timeout, BarcodeScannerDelegate barcodeScannerDelegate, Activity activity) {
        this.moduleManager = new ModuleManager(activity);
        // Stored before the existence check, so even the delegate of a failed scan becomes the one
        // stopScanBarcode reports to.
        this.barcodeScannerDelegate = barcodeScannerDelegate;

        if (moduleManager.existsModule(ModuleType.BARCODE_SCANNER)) {
            // The module registered under BARCODE_SCANNER must be a PaxBarcodeScannerModule, or
            // this cast throws ClassCastException; the delegate is attached before initialize and
            // start.
            barcodeScannerModule = (PaxBarcodeScannerModule) moduleManager.module(ModuleType.BARCODE_SCANNER);
            barcodeScannerModule.setBarcodeScannerDelegate(barcodeScannerDelegate);
            barcodeScannerModule.initialize();

            barcodeScannerModule.startBarcodeScanner(timeout);
        } else {
            barcodeScannerDelegate.onError(new Error(MAPIError.MODULE_DOES_NOT_EXISTS));
        }
    }

    @Override
    public void scanBarcode(SurfaceView surfaceView, BarcodeScannerDelegate barcodeScannerDelegate, Activity activity) {
        this.moduleManager = new ModuleManager(activity);
        this.barcodeScannerDelegate = barcodeScannerDelegate;

        // Same sequence as the timeout overload, but the module is looked up under CAMERA and
        // started with the caller's SurfaceView; that module must also be a
        // PaxBarcodeScannerModule.
        if (moduleManager.existsModule(ModuleType.CAMERA)) {
            barcodeScannerModule = (PaxBarcodeScannerModule) moduleManager.module(ModuleType.CAMERA);
            barcodeScannerModule.setBarcodeScannerDelegate(barcodeScannerDelegate);
            barcodeScannerModule.initialize();

            barcodeScannerModule.startBarcodeScanner(surfaceView);
        } else {
            barcodeScannerDelegate.onError(new Error(MAPIError.MODULE_DOES_NOT_EXISTS));
        }
    }

    /**
     * Acts on the module and delegate left by the most recent scanBarcode call. A module that
     * never initialized, or that the device does not have, is reported as
     * STOPPING_BARCODE_SCANNER_FAILED; before any scanBarcode call there is no delegate to tell.
     */
    @Override
    public void stopScanBarcode() {
        if(barcodeScannerModule != null && barcodeScannerModule.isInitialized()) {
            barcodeScannerModule.stopBarcodeScanner();
        } else if (barcodeScannerDelegate != null) {
            barcodeScannerDelegate.onError(new Error(MAPIError.STOPPING_BARCODE_SCANNER_FAILED));
        }
    }

    @Override
    public void printPaymentReceipt(PaymentReceipt paymentReceipt, PrinterStatusListener printerStatusListener, Context context) {
        // A null receipt, a null line list and an empty line list are all rejected here through
        // the listener, because the bitmap generator reads formattedTextLines without any null
        // check.
        if(paymentReceipt == null || paymentReceipt.formattedTextLines() == null
                || paymentReceipt.formattedTextLines().size() == 0) {
            printerStatusListener.onError(new Error(MAPIError.PRINTING_RECEIPT_NULL_OR_EMPTY));
            return;
        }

        Bitmap receiptBitmap = PaymentReceiptBitmapGenerator.generateReceiptBitmap(paymentReceipt, context);
        printBitmap(receiptBitmap, printerStatusListener, context);
    }

    @Override
    public void printBitmap(Bitmap imgBmp, PrinterStatusListener printerStatusListener, Context context) {
        // Built from a plain Context, unlike the scan paths, and it overwrites whatever manager a
        // scan left in the field.
        moduleManager = new ModuleManager(context);

        if (moduleManager.existsModule(ModuleType.PRINTER)) {
            PaxPrinterModule printerModule = (PaxPrinterModule) moduleManager.module(ModuleType.PRINTER);
            // The printer module is initialized on every call, then handed the bitmap together
            // with the caller's listener.
            printerModule.initialize();
            printerModule.printBitmap(imgBmp, printerStatusListener);
        } else {
            printerStatusListener.onError(new Error(MAPIError.MODULE_DOES_NOT_EXISTS));
        }
    }

    public void reboot(Context context) {
        PaxFactory paxFactory = new PaxFactory(context);
        // Without a reachable system interface the reboot is skipped and nothing is reported to
        // the caller.
        if (paxFactory.getIdal() == null || paxFactory.getIdal().getSys() == null)
            return;

        // Any exception from the reboot call is logged and swallowed, so a caller cannot tell a
        // failed reboot from a skipped one.
        try {
            paxFactory.getIdal().getSys().reboot();
        } catch (Exception e) {
            MPALogging.log("Error during reboot", e);
        }
    }
}
