package eu.elnerex.mapi.hardware.interfaces.barcodeScanner;

import eu.elnerex.mapi.core.api.response.result.Error;

/** Told once per scan, from any thread. */
public interface BarcodeScannerDelegate {
    void onSuccess(String barcode);

    void onError(Error error);
}
