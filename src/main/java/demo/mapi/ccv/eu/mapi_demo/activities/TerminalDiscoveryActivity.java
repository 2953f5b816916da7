/*
 * Searches for external terminals, either all of them or only local ones, and lists them in a
 * scrollable text view. Each search makes a new result list, clears the output and swaps the two
 * search buttons for a progress bar. The delegate then adds terminals as they are reported, merges
 * the final list without repeats, and restores the buttons on completion or error. The result list
 * is shared between the activity and the delegate callbacks, and the abort button only forwards to
 * the discovery service.
 */
package demo.mapi.ccv.eu.mapi_demo.activities;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import demo.mapi.ccv.eu.mapi_demo.AndroidLogger;
import demo.mapi.ccv.eu.mapi_demo.R;

import eu.elnerex.mapi.api.TerminalDiscoveryService;
import eu.elnerex.mapi.core.api.TerminalDiscoveryApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.ArrayList;
import java.util.List;

public class TerminalDiscoveryActivity extends AppCompatActivity {

    /**
     * The service is created in the constructor, so one instance serves every search and abort
     * made from this screen.
     */
    private final TerminalDiscoveryApi terminalDiscoveryService;

    TextView resultTextView;
    ProgressBar progressBar;
    Button searchAllTerminalsButton;
    Button searchLocalTerminalsOnlyButton;

    /**
     * This is null until the first search, and the delegates read this field rather than a
     * captured list, so they add to whichever list is current.
     */
    private List<ExternalTerminal> externalTerminals;

    // ======================================================
    // Constructor
    // ======================================================

    public TerminalDiscoveryActivity() {
        terminalDiscoveryService = new TerminalDiscoveryService();
    }



    // =======================================
    // Activity lifecycle methods
    // =======================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminal_discovery_activity);

        resultTextView = findViewById(R.id.terminal_discovery_output);
        progressBar = findViewById(R.id.loadingIndicator);
        searchAllTerminalsButton = findViewById(R.id.terminal_discovery_search_all_terminals_button);
        searchLocalTerminalsOnlyButton = findViewById(R.id.terminal_discovery_search_local_terminals_only_button);

        findViewById(R.id.terminal_discovery_search_all_terminals_button).
                setOnClickListener(v -> onClickTerminalDiscoverySearchAllTerminals());

        findViewById(R.id.terminal_discovery_search_local_terminals_only_button).
                setOnClickListener(v -> onClickTerminalDiscoverySearchLocalTerminalsOnly());

        findViewById(R.id.terminal_discovery_abort_button).
                setOnClickListener(v -> onClickAbort());

        // The scrolling movement method lets a long list of terminals scroll inside the text view.
        resultTextView.setMovementMethod(new ScrollingMovementMethod());

        MPALogging.addLogger(new AndroidLogger("TerminalDiscoveryActivity"));
    }



    // =======================================
    // Callback methods
    // =======================================

    public void onClickTerminalDiscoverySearchAllTerminals() {
        setupForNewTerminalSearch();
        // Passing false searches all terminals, while the local button passes true.
        startTerminalDiscovery(false);
    }

    public void onClickTerminalDiscoverySearchLocalTerminalsOnly() {
        setupForNewTerminalSearch();
        startTerminalDiscovery(true);
    }

    private void setupForNewTerminalSearch() {
        externalTerminals = new ArrayList<>();

        clearResultTextView();
        showProgressBar();
    }

    public void onClickAbort() {
        // Hiding the progress bar is left to onComplete or onError, so the search buttons come
        // back only when the service calls one of them.
        terminalDiscoveryService.abortTerminalDiscovery();
    }



    // =======================================
    // Helper methods
    // =======================================

    private void clearResultTextView() {
        resultTextView.setText("");
    }

    private void startTerminalDiscovery(boolean localOnly) {

        terminalDiscoveryService.automaticTerminalDiscovery(new TerminalDiscoveryDelegate() {
            @Override
            public void onComplete(@NonNull List<ExternalTerminal> externalTerminals) {
                // The final list is merged rather than assigned, so terminals already streamed in
                // are kept once, for example streamed A and B with a final list of A, B and C ends
                // as A, B, C.
                for (ExternalTerminal externalTerminal: externalTerminals) {
                    // Matching relies on ExternalTerminal equality.
                    if (!TerminalDiscoveryActivity.this.externalTerminals.contains(externalTerminal)) {
                        TerminalDiscoveryActivity.this.externalTerminals.add(externalTerminal);
                    }
                }

                printTerminals();
                hideProgressBar();
            }

            @Override
            public void onNextTerminal(@NonNull ExternalTerminal externalTerminal) {
                // Streamed terminals are added without a duplicate check, so the same terminal
                // reported twice here is listed twice.
                externalTerminals.add(externalTerminal);
                printTerminals();
            }

            @Override
            public void onError(@NonNull eu.elnerex.mapi.core.api.response.result.Error error) {
                TerminalDiscoveryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error text is appended after any terminals already shown instead of
                        // replacing them.
                        resultTextView.append(error.mapiError().description());
                        hideProgressBar();
                    }
                });
            }
        }, localOnly);
    }

    /**
     * The whole text is rebuilt from the list on each call, so every new terminal redraws
     * everything found so far in this search.
     */
    private void printTerminals() {
        clearResultTextView();

        // Each terminal becomes its toString text, then a blank line, a separator line and another
        // blank line.
        for (ExternalTerminal externalTerminal: externalTerminals) {
            resultTextView.append(externalTerminal.toString());
            resultTextView.append("\n");
            resultTextView.append("\n");
            resultTextView.append("==================================");
            resultTextView.append("\n");
            resultTextView.append("\n");
        }
    }

    private void showProgressBar() {
        // The work is posted to the UI thread, so this works both from a click handler and from a
        // delegate callback.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                // The search buttons are hidden while a search runs, so a second search cannot
                // start until this one ends, while the abort button stays visible.
                searchAllTerminalsButton.setVisibility(View.GONE);
                searchLocalTerminalsOnlyButton.setVisibility(View.GONE);
            }
        });
    }

    private void hideProgressBar() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                searchAllTerminalsButton.setVisibility(View.VISIBLE);
                searchLocalTerminalsOnlyButton.setVisibility(View.VISIBLE);
            }
        });
    }
}
