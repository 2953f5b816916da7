/*
 * Sends a ticket-reprint terminal operation built at construction. On success, it forwards any
 * receipts found in the response's PrivateData to the delegate's print methods before the
 * inherited success report runs.
 */
package eu.elnerex.mapi.opi.de.payment.administration.ticket;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.RetrieveLastTicketRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.privateData.DefaultPrivateData;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Fetches the receipts of the last payment (TicketReprint). The terminal sends them as printer
 * device requests or inside the response's PrivateData; either way they reach the delegate's
 * printer before the success.
 */
public class RetrieveLastTicketStateMachine extends OPIDEServiceRequestStateMachine {

    /**
     * The request has no place for the payment STAN of retrieveLastTicketRequest: the terminal
     * answers with its last ticket.
     */
    public RetrieveLastTicketStateMachine(final XmlSerializer serializer, final OpiService opiService,
                                          final ExternalTerminal terminal,
                                          final RetrieveLastTicketRequest retrieveLastTicketRequest) {
        // This is the same TicketReprint terminal operation that TerminalOperationStateMachine can
        // send.
        super(serializer, opiService, terminal,
                ServiceRequest.terminalOperation(workstation(terminal), socketMode(terminal), terminal, RequestType.TICKET_REPRINT));
    }

    public void retrieveLastTicket(final TerminalDelegate delegate) {
        start(delegate);
    }

    @Override
    protected void communicateSuccess() {
        // A null list means there are no receipts in PrivateData; the success is still reported.
        final List<DefaultPrivateData> privateData = answer.privateDataResponse();
        if (privateData != null) {
            // Each entry may hold a customer receipt, a merchant receipt, both or neither; within
            // every entry the customer receipt is printed first, so two entries with both give
            // customer, merchant, customer, merchant.
            for (final DefaultPrivateData data : privateData) {
                if (data.customerReceipt() != null) {
                    terminalDelegate.printCustomerReceiptAndSignature(receipt(data.customerReceipt()));
                }
                if (data.merchantReceipt() != null) {
                    terminalDelegate.printMerchantReceiptAndSignature(receipt(data.merchantReceipt()));
                }
            }
        }
        // Called last, so the printing is finished before the delegate hears of the success.
        super.communicateSuccess();
    }

    /**
     * Turns each raw line into one TextLine, keeping their order, and marks the receipt as to be
     * printed; an empty list gives a receipt with no lines.
     */
    private static PaymentReceipt receipt(final List<String> lines) {
        return PaymentReceipt.builder()
                .formattedTextLines(lines.stream().map(TextLine::new).collect(Collectors.toList()))
                .printingRequired(true)
                .build();
    }
}
