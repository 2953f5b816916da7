/*
 * Runs a barcode scan through PaxService into the view-finder SurfaceView while the screen is in
 * the foreground, and shows the decoded text or the error description in a dialog. onResume builds
 * a new PaxService and starts scanning, and onPause and onDestroy stop it. The Ok button of the
 * dialog leaves the screen. The AndroidLogger is added to MPALogging in onCreate and removed again
 * in onDestroy.
 */
package demo.mapi.ccv.eu.mapi_demo.activities;

import android.os.Bundle;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import demo.mapi.ccv.eu.mapi_demo.AndroidLogger;
import demo.mapi.ccv.eu.mapi_demo.R;

import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.hardware.PaxService;
import eu.elnerex.mapi.hardware.interfaces.barcodeScanner.BarcodeScannerDelegate;

public class BarcodeScannerActivity extends AppCompatActivity {

    private AlertDialog resultDialog;
    private PaxService paxService;
    private AndroidLogger androidLogger = new AndroidLogger("BarcodeScannerActivity");

    SurfaceView surfaceView;



    // ======================================================
    // Activity Lifecycle methods
    // ======================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcodescanner_activity);
        surfaceView = findViewById(R.id.view_finder);

        // add logging
        MPALogging.addLogger(androidLogger);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning starts again on every resume, including a return from onPause, because onPause
        // stops it.
        startScanner();
    }

    public void startScanner() {

        // A fresh PaxService replaces the field on each resume, so onPause and onDestroy stop only
        // the latest one.
        paxService = new PaxService();
        paxService.scanBarcode(surfaceView, new BarcodeScannerDelegate() {
            @Override
            public void onSuccess(@NonNull final String barcode) {
                // A result that arrives while the screen is closing is dropped, and showResult
                // checks the same condition again before showing the dialog.
                if (!isFinishing() && !isDestroyed()) {
                    // The dialog is built on the UI thread, whichever thread delivers the
                    // callback.
                    runOnUiThread(() -> showResult(barcode));
                }
            }
            @Override
            public void onError(@NonNull eu.elnerex.mapi.core.api.response.result.Error error) {
                runOnUiThread(() -> showResult(error.mapiError().description()));
            }
        }, this);
    }

    @Override
    protected void onDestroy() {
        if (paxService != null) {
            paxService.stopScanBarcode();
        }

        // The dialog is dismissed before the window goes away, so it is not left attached to a
        // destroyed activity.
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        }
        MPALogging.removeLogger(androidLogger);
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        if (paxService != null) {
            paxService.stopScanBarcode();
        }
        super.onPause();
    }



    // ======================================================
    // Callback Methods
    // ======================================================

    public void showResult(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setTitle("Scan result");

        builder.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
            // After the dialog closes, the back action ends this screen and returns to the one
            // that opened it.
            onBackPressed();
        });

        resultDialog = builder.create();
        // The dialog is always created and stored, but it is shown only while the activity is
        // still alive.
        if (!isFinishing() && !isDestroyed()) {
            resultDialog.show();
        }
    }
}
