/*
 * Asks PaxService to reboot the device as soon as the screen starts, while showing the barcode
 * scanner layout.
 */
package demo.mapi.ccv.eu.mapi_demo.activities;

import android.os.Bundle;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import demo.mapi.ccv.eu.mapi_demo.R;

import eu.elnerex.mapi.hardware.PaxService;

public class RebootActivity extends AppCompatActivity {

    private PaxService paxService;
    SurfaceView surfaceView;

    // ======================================================
    // Activity Lifecycle methods
    // ======================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcodescanner_activity);
        surfaceView = findViewById(R.id.view_finder);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every start, so each time this screen becomes visible again a new
        // PaxService is made and reboot is called again.
        doReboot();
    }

    private void doReboot() {
        paxService = new PaxService();
        paxService.reboot(this);
    }
}
