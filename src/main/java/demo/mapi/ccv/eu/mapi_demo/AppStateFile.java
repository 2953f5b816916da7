/*
 * Reads and writes one MapiDemoState as JSON in the app's private files, with Gson on both sides,
 * so what save writes is what load parses. load never throws: every read or parse failure falls
 * back to a fresh MapiDemoState. save only logs an IOException, so AttendedTerminalActivity can
 * call both from lifecycle methods without handling errors.
 */
package demo.mapi.ccv.eu.mapi_demo;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's private file state.json, in the Gson form AttendedSettingsActivity reads and writes,
 * for the terminal screens.
 */
public final class AppStateFile {

    private static final String NAME = "state.json";

    private AppStateFile() {
    }

    /**
     * A missing, unreadable, empty or cut-off file gives the default state.
     */
    public static MapiDemoState load(Context context) {
        File file = context.getApplicationContext().getFileStreamPath(NAME);
        // The buffer is sized from the file's length. For a missing file that length is 0, and the
        // FileInputStream below then throws FileNotFoundException, which is an IOException.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            MapiDemoState state = new Gson().fromJson(new String(bytes), MapiDemoState.class);
            return state != null ? state : new MapiDemoState();
        } catch (IOException | JsonParseException e) {
            Log.e("AppStateFile", "Unable to read previous app state");
            return new MapiDemoState();
        }
    }

    public static void save(Context context, MapiDemoState state) {
        try (FileOutputStream outputStream = context.getApplicationContext().openFileOutput(NAME, Context.MODE_PRIVATE)) {
            // Written with the platform default charset, the same one load decodes with.
            outputStream.write(new Gson().toJson(state).getBytes());
        } catch (IOException e) {
            Log.e("AppStateFile", "Failed to save app state: " + e.getLocalizedMessage());
        }
    }
}
