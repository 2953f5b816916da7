package eu.elnerex.mapi.opi;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;

/**
 * The older administration delegate type, kept for the legacy overloads.
 */
public interface PaymentAdministrationDelegate extends TerminalDelegate {
}
