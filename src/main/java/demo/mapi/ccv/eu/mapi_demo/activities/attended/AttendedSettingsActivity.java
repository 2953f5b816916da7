/*
 * Lets the user edit connection settings kept separately for each OPI dialect and stores them as
 * JSON in state.json in app-private storage. On create the views are bound and the last saved
 * MapiDemoState is read with Gson, falling back to defaults. The spinners are then wired and every
 * field is filled for the selected dialect. Picking another dialect makes it current in the shared
 * appState and redraws the fields from its stored values. Save validates the EAA section, copies
 * each field into appState under the chosen dialect, writes the whole state back to state.json and
 * closes the screen.
 */
package demo.mapi.ccv.eu.mapi_demo.activities.attended;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import demo.mapi.ccv.eu.mapi_demo.AndroidLogger;
import demo.mapi.ccv.eu.mapi_demo.MapiDemoState;
import demo.mapi.ccv.eu.mapi_demo.R;
import demo.mapi.ccv.eu.mapi_demo.settings.EaaSettingsController;

import eu.elnerex.mapi.core.logging.MPALogging;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class AttendedSettingsActivity extends AppCompatActivity {

    public Spinner socketModeSpinner;
    public Spinner opiDialectSpinner;
    public Spinner cofrtfSpinner;
    public View portLayout;
    public EditText compatibilityPort;
    public EditText hostname;
    public EditText receiptNumber;
    public EditText referenceNumber;
    public EditText transactionId;
    public EditText port;
    private EaaSettingsController eaaSettings;
    /**
     * Starts as a default state; loadLastAppState replaces it before any widget is wired, so the
     * listeners below always read a loaded or default state.
     */
    private MapiDemoState appState = new MapiDemoState();
    public EditText myCCVShopLocationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attended_settings_activity);
        socketModeSpinner = findViewById(R.id.socketMode);
        opiDialectSpinner = findViewById(R.id.dialects);
        cofrtfSpinner = findViewById(R.id.cofrtf);
        portLayout = findViewById(R.id.portLayout);
        compatibilityPort = findViewById(R.id.compatibilityPort);
        hostname = findViewById(R.id.hostname);
        receiptNumber = findViewById(R.id.receiptNumber);
        referenceNumber = findViewById(R.id.referenceNumber);
        transactionId = findViewById(R.id.transactionId);
        port = findViewById(R.id.port);

        myCCVShopLocationId = findViewById(R.id.myCCVShopLocationIdInput);

        // Must exist before initWidgets, because refreshDisplayedSettings calls setVisible and
        // display on it.
        eaaSettings = new EaaSettingsController(this);

        findViewById(R.id.terminal_save_button).setOnClickListener(view -> onClickSave());
        MPALogging.addLogger(new AndroidLogger("AttendedSettingsActivity"));
        // Order matters: the state is loaded first, since initWidgets ends by filling every field
        // from appState.
        loadLastAppState();
        initWidgets();
    }

    public void onClickSave() {
        // An invalid EAA section keeps the screen open and saves nothing.
        if (!eaaSettings.validate()) {
            return;
        }
        // Leaves the screen only after the state has been written; if writing fails it stays open.
        if (saveNewAppState()) {
            onBackPressed();
        }
    }

    private void initWidgets() {
        // Each init method configures the spinner already found in onCreate and returns that same
        // object, so these assignments leave the fields pointing at the same views.
        socketModeSpinner = initSocketModeSpinner();
        opiDialectSpinner = initOpiDialectSpinner();
        cofrtfSpinner = initCofrtfSpinner();
        // Runs after the adapters are set, because setSelection needs items to choose among.
        refreshDisplayedSettings();
    }

    /**
     * Builds an adapter over a string-array resource, using the platform's simple item layout for
     * the closed spinner and the dropdown layout for the open list.
     */
    private ArrayAdapter<CharSequence> createSpinnerAdapter(AttendedSettingsActivity activity, int array) {
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                activity,
                array,
                android.R.layout.simple_spinner_item
        );
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return spinnerAdapter;
    }

    private Spinner initOpiDialectSpinner() {
        var spinnerAdapter = createSpinnerAdapter(
                AttendedSettingsActivity.this,
                R.array.dialects_array);
        opiDialectSpinner.setAdapter(spinnerAdapter);
        // Selecting a dialect makes it current in appState and then redraws every field from that
        // dialect's stored values, so edits not yet saved are replaced.
        opiDialectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String selected = (String) adapterView.getItemAtPosition(position);
                appState.selectedOpiProtocol(selected);
                refreshDisplayedSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return opiDialectSpinner;
    }

    private Spinner initSocketModeSpinner() {
        var spinnerAdapter = createSpinnerAdapter(
                AttendedSettingsActivity.this,
                R.array.socket_modes);
        socketModeSpinner.setAdapter(spinnerAdapter);
        socketModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 1 of socket_modes shows the compatibility port field next to the port.
                // Any other position hides it and gives the port row full width; position 0, for
                // example, gives MATCH_PARENT and GONE.
                final boolean show = pos == 1;
                portLayout.getLayoutParams().width = show ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                compatibilityPort.setVisibility(show ? ViewGroup.VISIBLE : ViewGroup.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return socketModeSpinner;
    }

    /**
     * Uses an anonymous adapter subclass whose dropdown greys position 0. That entry stands for no
     * value: saveNewAppState stores null for it and returnCofrtfPosition maps null back to 0.
     */
    private Spinner initCofrtfSpinner() {
        var spinnerAdapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.cofrtf)
        ) {
            @Override
            public View getDropDownView(
                    int position,
                    View convertView,
                    ViewGroup parent
            ) {
                TextView view =
                        (TextView) super.getDropDownView(position, convertView, parent);
                if (position == 0) {
                    view.setTextColor(Color.GRAY);
                }
                return view;
            }
        };
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cofrtfSpinner.setAdapter(spinnerAdapter);
        return cofrtfSpinner;
    }

    private void loadLastAppState() {
        String json = null;
        try {
            File file = getApplicationContext().getFileStreamPath("state.json");
            // A missing file has length 0, and the FileInputStream constructor then throws
            // FileNotFoundException, an IOException, so json stays null.
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
            // The bytes are decoded with the platform default charset.
            json = new String(bytes);
        } catch (IOException e) {
            Log.e("AttendedTerminalActivity", "Unable to read previous app state");
        }

        // A missing, unreadable, empty or cut-off file gives a fresh default state.
        try {
            // On a parse error the assignment never happens, so appState keeps the default it was
            // created with.
            appState = (json != null) ? new Gson().fromJson(json, MapiDemoState.class) : null;
        } catch (JsonParseException e) {
            Log.e("AttendedTerminalActivity", "Unable to parse previous app state");
        }
        if (appState == null) {
            appState = new MapiDemoState();
        }
    }

    /**
     * For these array adapters the item id equals the position, so 0 means the first entry of
     * socket_modes, which refreshDisplayedSettings selects for single socket.
     */
    private boolean isSingleSocketSelected() {
        return socketModeSpinner.getSelectedItemId() == 0;
    }

    /**
     * Returns true only once the file is written; an IOException while writing is logged and
     * yields false, which keeps the screen open.
     */
    private boolean saveNewAppState() {
        try {
            String opiDialect = this.opiDialectSpinner.getSelectedItem().toString();
            this.appState.setPort(opiDialect, this.port.getText().toString());
            this.appState.setCompatibilityPort(opiDialect, this.compatibilityPort.getText().toString());
            this.appState.setHostname(opiDialect, this.hostname.getText().toString());
            this.appState.setTransactionId(opiDialect, this.transactionId.getText().toString());
            this.appState.setReceiptNumber(opiDialect, this.receiptNumber.getText().toString());
            String referenceNumber = this.referenceNumber.getText().toString();
            // An empty reference number is stored as null; otherwise the text is parsed as an int,
            // so "42" becomes 42.
            this.appState.setReferenceNumber(opiDialect, StringUtils.isNotEmpty(referenceNumber) ? Integer.parseInt(referenceNumber) : null);
            this.appState.setSingleSocket(opiDialect, isSingleSocketSelected());
            // Also records the dialect shown in the spinner as the selected one, so the next load
            // opens on it.
            this.appState.selectedOpiProtocol(opiDialect);
            this.appState.setMyCCVShopLocationId(opiDialect, this.myCCVShopLocationId.getText().toString());
            // Position 0 of the cofrtf list is stored as null; any other entry is stored as its
            // text.
            this.appState.setCOFRTF(opiDialect,
                    cofrtfSpinner.getSelectedItemPosition() != 0 ? cofrtfSpinner.getSelectedItem().toString() : null);
            // Runs before the Gson serialization below, so anything it puts into appState is
            // written to the file too.
            this.eaaSettings.save(this.appState, opiDialect);
            String json = new Gson().toJson(appState);
            // MODE_PRIVATE replaces any earlier state.json, and try-with-resources closes the
            // stream even when write throws.
            try (FileOutputStream outputStream = getApplicationContext().openFileOutput("state.json", Context.MODE_PRIVATE)) {
                outputStream.write(json.getBytes());
            }
            return true;
        } catch (IOException e) {
            Log.e("UnAttendedSettingsActivity", "Failed to save app state: " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Copies the selected dialect's stored values into every field and spinner, and shows the EAA
     * section for every dialect except OPI-CH.
     */
    private void refreshDisplayedSettings() {
        String opiProtocol = this.appState.selectedOpiProtocol();
        this.port.setText(this.appState.getPort(opiProtocol));
        this.compatibilityPort.setText(this.appState.getCompatibilityPort(opiProtocol));
        this.transactionId.setText(this.appState.getTransactionId(opiProtocol));
        this.receiptNumber.setText(this.appState.getReceiptNumber(opiProtocol));
        this.hostname.setText(this.appState.getHostname(opiProtocol));
        // Single socket maps to position 0 and anything else to 1, the reverse of
        // isSingleSocketSelected.
        this.socketModeSpinner.setSelection(this.appState.isSingleSocket(opiProtocol) ? 0 : 1);
        this.opiDialectSpinner.setSelection(returnOpiDialectPosition());
        this.myCCVShopLocationId.setText(this.appState.getMyCCVShopLocationId(opiProtocol));
        this.cofrtfSpinner.setSelection(returnCofrtfPosition());
        this.eaaSettings.setVisible(!"OPI-CH".equals(opiProtocol));
        this.eaaSettings.display(this.appState, opiProtocol);
    }

    /**
     * Maps the dialect name to its index in dialects_array: OPI-CH gives 1, OPI-DE gives 2 and any
     * other name gives 0.
     */
    private int returnOpiDialectPosition() {
        String opiProtocol = this.appState.selectedOpiProtocol();
        switch (opiProtocol) {
            case "OPI-CH":
                return 1;
            case "OPI-DE":
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Reverses the cofrtf mapping in saveNewAppState: null or an unknown code selects the greyed
     * entry at 0, "I" selects 1 and "E" selects 2.
     */
    private int returnCofrtfPosition() {
        String cofrtf = this.appState.getCOFRTF(this.appState.selectedOpiProtocol());
        return cofrtf == null ? 0 : switch (cofrtf) {
            case "I" -> 1;
            case "E" -> 2;
            default -> 0;
        };
    }

}
