/*
 * Edits two unattended settings of the OPI-NL dialect. onCreate loads state.json, shows the stored
 * host and checks either the REST or the SDK radio button, and save writes both back and closes
 * the screen. The terminal screen reloads state.json in its onResume, so a save here takes effect
 * as soon as the user returns there.
 */
package demo.mapi.ccv.eu.mapi_demo.activities.unattended;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import demo.mapi.ccv.eu.mapi_demo.AppStateFile;
import demo.mapi.ccv.eu.mapi_demo.MapiDemoState;
import demo.mapi.ccv.eu.mapi_demo.R;

/**
 * The unattended terminal's host and whether the screen goes through the REST API or the SDK,
 * saved to state.json next to the attended settings.
 */
public class UnAttendedSettingsActivity extends AppCompatActivity {

    private MapiDemoState appState;
    private EditText host;
    private RadioButton api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unattended_settings_activity);
        host = findViewById(R.id.unattended_terminal_ip);
        api = findViewById(R.id.api_button);
        RadioButton sdk = findViewById(R.id.sdk_button);

        appState = AppStateFile.load(this);
        host.setText(appState.getUnAttendedHostname(UnAttendedTerminalActivity.DIALECT));
        (appState.getRestApi(UnAttendedTerminalActivity.DIALECT) ? api : sdk).setChecked(true);
        findViewById(R.id.terminal_save_button).setOnClickListener(v -> save());
    }

    private void save() {
        // An empty host is refused: the field shows an error, the screen stays open and nothing is
        // written.
        if (host.getText().length() == 0) {
            host.setError("Host required");
            return;
        }
        appState.setUnAttendedHostname(UnAttendedTerminalActivity.DIALECT, host.getText().toString());
        // Only the API button's state is stored; SDK mode is simply "API not checked".
        appState.setRestApi(UnAttendedTerminalActivity.DIALECT, api.isChecked());
        AppStateFile.save(this, appState);
        finish();
    }
}
