package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService;
import eu.elnerex.mapi.opi.terminalDiscovery.AbstractTerminalDiscoveryService;

/**
 * Finds OPI-DE terminals: an address that accepts a connection on the OPI-DE port is asked for its
 * status (GetStatus), and counts as a terminal when it answers with success.
 */
public class OpiDeTerminalDiscoveryService extends AbstractTerminalDiscoveryService {

    @Override
    public int getPort() {
        return 30002;
    }

    @Override
    public int getCompatibilityPort() {
        return 30007;
    }

    @Override
    public ExternalTerminal.TerminalType getTerminalType() {
        return ExternalTerminal.TerminalType.OPI_DE;
    }

    @Override
    public void terminalStatus(final ExternalTerminal terminal) {
        PaymentAdministrationService.instance().getStatus(terminal, new TerminalDelegate() {
            @Override
            public void onPaymentAdministrationSuccess(final PaymentAdministrationResult result) {
                successTerminals.add(terminal);
                sendSuccess(terminal);
            }

            @Override
            public void onError(final Error error) {
                sendError(terminal);
            }
        });
    }
}
