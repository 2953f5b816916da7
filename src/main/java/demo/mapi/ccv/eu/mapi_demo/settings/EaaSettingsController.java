package demo.mapi.ccv.eu.mapi_demo.settings;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import demo.mapi.ccv.eu.mapi_demo.MapiDemoState;
import demo.mapi.ccv.eu.mapi_demo.R;
import demo.mapi.ccv.eu.mapi_demo.activities.attended.AttendedSettingsActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * The EAA section of the settings screen, and the checks the screen makes before it saves: the
 * port (and the compatibility port when shown) must be numbers, the reference number empty or a
 * number, and a shown EAA audio volume a number from 0 to 100.
 */
public class EaaSettingsController {

    private final AttendedSettingsActivity activity;
    private final View section;
    private final Spinner startMode;
    private final Spinner audioDevice;
    private final EditText audioVolume;

    public EaaSettingsController(AttendedSettingsActivity activity) {
        this.activity = activity;
        section = activity.findViewById(R.id.eaa_settings);
        startMode = activity.findViewById(R.id.eaaStartMode);
        audioDevice = activity.findViewById(R.id.eaaAudioDevice);
        audioVolume = activity.findViewById(R.id.eaaAudioVolume);
        startMode.setAdapter(adapter(R.array.eaa_start_modes));
        audioDevice.setAdapter(adapter(R.array.eaa_audio_devices));
    }

    private ArrayAdapter<CharSequence> adapter(int array) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Marks each field in error; true when all pass.
     */
    public boolean validate() {
        boolean valid = check(activity.port, false, Integer.MAX_VALUE);
        if (activity.compatibilityPort.getVisibility() == View.VISIBLE) {
            valid &= check(activity.compatibilityPort, false, Integer.MAX_VALUE);
        }
        // Saved as null when empty, else parsed as an int.
        valid &= check(activity.referenceNumber, true, Integer.MAX_VALUE);
        if (section.getVisibility() == View.VISIBLE) {
            valid &= check(audioVolume, false, 100);
        }
        return valid;
    }

    private static boolean check(EditText field, boolean emptyAllowed, int max) {
        String text = field.getText().toString();
        if (text.isEmpty() && emptyAllowed) {
            return true;
        }
        try {
            int value = Integer.parseInt(text);
            if (value >= 0 && value <= max) {
                return true;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        field.setError(max == Integer.MAX_VALUE ? "A number is required" : "A number from 0 to " + max + " is required");
        return false;
    }

    public void save(MapiDemoState appState, String dialect) {
        appState.setEaaStartMode(dialect, startMode.getSelectedItem().toString());
        appState.setEaaAudioDevice(dialect, audioDevice.getSelectedItem().toString());
        String volume = audioVolume.getText().toString();
        appState.setEaaAudioVolume(dialect, StringUtils.isNotEmpty(volume) ? Integer.valueOf(volume) : null);
    }

    /**
     * A state.json written before these settings existed holds null for them: the defaults apply.
     */
    public void display(MapiDemoState appState, String dialect) {
        select(startMode, appState.getEaaStartMode(dialect), MapiDemoState.DEFAULT_EAA_START_MODE);
        select(audioDevice, appState.getEaaAudioDevice(dialect), MapiDemoState.DEFAULT_EAA_AUDIO_DEVICE);
        Integer volume = appState.getEaaAudioVolume(dialect);
        audioVolume.setText(String.valueOf(volume != null ? volume : MapiDemoState.DEFAULT_EAA_AUDIO_VOLUME));
    }

    @SuppressWarnings("unchecked")
    private static void select(Spinner spinner, String value, String fallback) {
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) spinner.getAdapter();
        spinner.setSelection(Math.max(0, adapter.getPosition(value != null ? value : fallback)));
    }

    public void setVisible(boolean visible) {
        section.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
