/*
 * Shows a web page in a WebView whose address comes from the fragment's arguments. The browser
 * widget is found once the constructor's layout is inflated, a log sink is registered, and the
 * page loads each time the fragment starts.
 */
package demo.mapi.ccv.eu.mapi_demo.activities.attended;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import demo.mapi.ccv.eu.mapi_demo.AndroidLogger;
import demo.mapi.ccv.eu.mapi_demo.R;

import eu.elnerex.mapi.core.logging.MPALogging;

public class AttendedCertificationTestsWebViewFragment extends Fragment {

    WebView webView;

    public AttendedCertificationTestsWebViewFragment() {
        super(R.layout.attended_certification_tests_webview_fragment);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        webView = view.findViewById(R.id.browser);
        MPALogging.addLogger(new AndroidLogger("AttendedCertificationTestsWebViewFragment"));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // requireArguments throws IllegalStateException when no arguments bundle was given, so
        // whoever creates this fragment must pass one holding a "url" string.
        webView.loadUrl(requireArguments().getString("url"));
    }
}
