/*
 * Builds the certification test menu. After the view is created, listen walks the whole view tree
 * and gives every Button a click listener. A click replaces this fragment with
 * AttendedCertificationTestsWebViewFragment, which shows the page anchored at the button's id
 * name.
 */
package demo.mapi.ccv.eu.mapi_demo.activities.attended;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import demo.mapi.ccv.eu.mapi_demo.R;

/**
 * One button per certification test; each opens the test's section of the pages in the app's
 * assets, the section's anchor being the button's id name.
 */
public class AttendedCertificationTestsFragment extends Fragment {

    /**
     * Ends in "#", so appending an id name addresses an anchor. For example, a button with the id
     * name test_a opens "...certification_tests.html#test_a".
     */
    static final String PAGES = "file:///android_asset/certification_tests.html#";

    public AttendedCertificationTestsFragment() {
        super(R.layout.attended_certification_tests_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listen(view);
    }

    /**
     * Recursive, so buttons nested in layouts at any depth are found. Views that are neither a
     * Button nor a ViewGroup are skipped.
     */
    private void listen(View view) {
        if (view instanceof Button) {
            view.setOnClickListener(button -> open(getResources().getResourceEntryName(button.getId())));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listen(group.getChildAt(i));
            }
        }
    }

    private void open(String test) {
        Bundle arguments = new Bundle();
        arguments.putString("url", PAGES + test);
        // The URL travels in the "url" argument. Adding the transaction to the back stack makes
        // Back return to the button list.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_view, AttendedCertificationTestsWebViewFragment.class, arguments)
                .addToBackStack(null)
                .commit();
    }
}
