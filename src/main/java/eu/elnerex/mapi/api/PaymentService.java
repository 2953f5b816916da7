package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

/**
 * Payments for every dialect: each call goes to the payment service of the terminal's dialect.
 * A dialect without the call reports FUNCTION_NOT_SUPPORTED to the delegate.
 */
public class PaymentService implements PaymentApi {

    @Override
    public void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) {
        paymentApi(terminal).payment(terminal, payment, delegate);
    }

    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate delegate) {
        paymentApi(terminal).abortOnNewConnection(terminal, delegate);
    }

    @Override
    public void abort(ExternalTerminal terminal, TerminalDelegate delegate) {
        paymentApi(terminal).abort(terminal, delegate);
    }

    @Override
    public void reservation(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) {
        paymentApi(terminal).reservation(terminal, payment, delegate);
    }

    @Override
    public void flexo(ExternalTerminal terminal, TerminalDelegate delegate) {
        paymentApi(terminal).flexo(terminal, delegate);
    }

    @Override
    public void accountVerification(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) {
        paymentApi(terminal).accountVerification(terminal, payment, delegate);
    }

    /**
     * The singletons, since the busy flags and the running flow live on them; null counts as OPI_NL.
     */
    private PaymentApi paymentApi(ExternalTerminal terminal) {
        if (terminal.terminalType() == null) {
            return eu.elnerex.mapi.opi.nl.payment.PaymentService.instance();
        }
        switch (terminal.terminalType()) {
            case OPI_DE:
                return eu.elnerex.mapi.opi.de.payment.PaymentService.instance();
            case OPI_CH:
                return eu.elnerex.mapi.opi.ch.PaymentService.instance();
            default:
                return eu.elnerex.mapi.opi.nl.payment.PaymentService.instance();
        }
    }
}
