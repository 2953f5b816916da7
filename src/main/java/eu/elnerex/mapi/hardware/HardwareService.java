package eu.elnerex.mapi.hardware;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.hardware.implementations.printer.PrinterStatusListener;
import eu.elnerex.mapi.hardware.interfaces.barcodeScanner.BarcodeScannerDelegate;

/**
 * The hardware jobs of a payment device. Results and failures reach the caller only through the
 * delegate or listener it passes.
 */
public interface HardwareService {
    void scanBarcode(int timeout, BarcodeScannerDelegate barcodeScannerDelegate, Activity activity);

    void scanBarcode(SurfaceView surfaceView, BarcodeScannerDelegate barcodeScannerDelegate, Activity activity);

    void stopScanBarcode();

    void printPaymentReceipt(PaymentReceipt paymentReceipt, PrinterStatusListener printerStatusListener, Context context);

    void printBitmap(Bitmap imgBmp, PrinterStatusListener printerStatusListener, Context context);
}
