package demo.mapi.ccv.eu.mapi_demo.activities.attended;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import demo.mapi.ccv.eu.mapi_demo.R;

/**
 * Hosts the attended certification tests screen, which shows AttendedCertificationTestsFragment.
 */
public class AttendedCertificationTestsActivity extends AppCompatActivity {
    public AttendedCertificationTestsActivity() {
        super(R.layout.attended_certification_tests_activity);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, because fragment_container_view exists only once the
        // constructor's layout has been inflated. A recreated screen gets its fragment back from
        // the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_view, AttendedCertificationTestsFragment.class, null)
                    .commit();
        }
    }
}
