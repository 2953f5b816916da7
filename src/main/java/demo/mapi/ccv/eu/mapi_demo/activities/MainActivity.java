/*
 * Home screen that sets up the toolbar, lets content draw behind the system bars, initializes MAPI
 * with this activity and wires five buttons. Four of them open the attended, unattended, terminal
 * discovery and barcode scanner screens, and the fifth opens the reboot screen. Each click only
 * starts the matching activity with an explicit Intent and expects no result back. Edge-to-edge
 * drawing works as a pair: the window stops fitting system windows, and an insets listener on the
 * root layout pads it back by the size of the system bars.
 */
package demo.mapi.ccv.eu.mapi_demo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import demo.mapi.ccv.eu.mapi_demo.R;
import demo.mapi.ccv.eu.mapi_demo.activities.attended.AttendedTerminalActivity;
import demo.mapi.ccv.eu.mapi_demo.activities.unattended.UnAttendedTerminalActivity;

import eu.elnerex.api_android.MAPI;

public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;

    // ======================================================
    // Activity Lifecycle methods
    // ======================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // With fitting turned off, content extends under the status and navigation bars, so the
        // insets listener set up next must pad it or it would be hidden.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        applyEdgeToEdgeOnRV(findViewById(R.id.root_layout));

        // This runs in onCreate before any click listener is set, so MAPI is initialized before a
        // button can open another screen.
        MAPI.initialize(this);

        findViewById(R.id.attended_terminal_activity_button).
                setOnClickListener(v -> clickedOnAttendedTerminalActivityButton());

        findViewById(R.id.unattended_terminal_activity_button).
                setOnClickListener(v -> clickedOnUnAttendedTerminalActivityButton());

        findViewById(R.id.terminal_discovery_activity_button).
                setOnClickListener(v -> clickedOnTerminalDiscoveryActivityButton());

        findViewById(R.id.barcode_scanner).
                setOnClickListener(v -> clickedOnBarcodeScannerActivityButton());

        findViewById(R.id.reboot_button).
                setOnClickListener(v -> clickedOnRebootActivityButton());
   }

    /**
     * Each time insets are applied, the system bar sizes become the root padding, for example a 24
     * px status bar and a 48 px navigation bar give padding (0, 24, 0, 48).
     */
    public void applyEdgeToEdgeOnRV(View rootLayout) {
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {

                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                // This overwrites any padding the layout declared on the root view.
                view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                // The insets are returned unchanged rather than consumed, so they are still passed
                // on.
                return insets;
            }
        });
    }

    public void clickedOnAttendedTerminalActivityButton() {
        startActivity(new Intent(this, AttendedTerminalActivity.class));
    }

    public void clickedOnUnAttendedTerminalActivityButton() {
        startActivity(new Intent(this, UnAttendedTerminalActivity.class));
    }

    public void clickedOnTerminalDiscoveryActivityButton() {
        startActivity(new Intent(this, TerminalDiscoveryActivity.class));
    }

    public void clickedOnBarcodeScannerActivityButton() {
        startActivity(new Intent(this, BarcodeScannerActivity.class));
    }

    public void clickedOnRebootActivityButton() {
        // RebootActivity asks for a device reboot as soon as it starts, so this button reboots the
        // device.
        startActivity(new Intent(this, RebootActivity.class));
    }

}
