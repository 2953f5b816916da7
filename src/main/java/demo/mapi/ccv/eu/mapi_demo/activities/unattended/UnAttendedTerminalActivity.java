package demo.mapi.ccv.eu.mapi_demo.activities.unattended;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import demo.mapi.ccv.eu.mapi_demo.R;

/**
 * The unattended terminal screen (issue 13 completes it; for now only its layout).
 */
public class UnAttendedTerminalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unattended_terminal);
    }
}
