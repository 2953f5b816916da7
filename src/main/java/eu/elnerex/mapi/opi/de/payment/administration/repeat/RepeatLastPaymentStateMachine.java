package eu.elnerex.mapi.opi.de.payment.administration.repeat;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.OriginalHeader;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Asks the terminal to repeat its answer to the last payment. The repeated payment comes back as
 * a CardServiceResponse whose OriginalHeader names the payment; the success carries it as a
 * PaymentResult with that payment's request id, state and type (payment recovery compares the id).
 */
public class RepeatLastPaymentStateMachine extends OPIDEServiceRequestStateMachine {

    public RepeatLastPaymentStateMachine(final XmlSerializer serializer, final OpiService opiService,
                                         final ExternalTerminal terminal) {
        super(serializer, opiService, terminal,
                ServiceRequest.repeatLastMessage(workstation(terminal), socketMode(terminal), terminal));
    }

    public void repeatLastPayment(final TerminalDelegate delegate) {
        start(delegate);
    }

    @Override
    protected void communicateSuccess() {
        final PaymentResult payment = PaymentResult.success(answer);
        final OriginalHeader header = answer.originalHeader();
        if (header != null) {
            payment.requestId(header.requestId() != null ? header.requestId() : "")
                    .state(header.overallResult())
                    .requestType(header.requestType());
        }
        terminalDelegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(answer).result(payment));
    }
}
