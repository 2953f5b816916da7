/*
 * Mutable state for one run of an OPI-NL machine, shared by its steps through Lombok's fluent
 * accessors, so serviceResponse() reads a field and serviceResponse(r) sets it. posData and
 * privateData have getters only, so they stay the objects created with the context and are changed
 * in place. The type parameter fixes which response class serviceResponse holds.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.BarcodeBitmap;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.LogoBitmap;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * What one run of an OPI-NL machine knows: its request data, delegates, the last terminal message
 * and the receipts kept for printing at the end. posData and privateData are filled in place.
 */
@Getter
@Setter
@Accessors(fluent = true)
public class OpiNlStateMachineContext<R extends AbstractResponse> {
    private R serviceResponse;
    private Payment payment;
    private Delegate delegate;
    private TokenDelegate tokenServiceDelegate;
    private ExternalTerminal terminal;
    private LanguageCode languageCode;
    private String workstationId;
    private String requestId;
    /**
     * The latest terminal message as raw bytes; the text form is kept in the next field through
     * its own setter.
     */
    private byte[] newTerminalMessage;
    private String newTerminalMessageText;
    private DeviceRequest deviceRequest;
    @Setter(AccessLevel.NONE)
    private final PosData posData = new PosData();
    @Setter(AccessLevel.NONE)
    private final PrivateData.PrivateDataBuilder privateData = PrivateData.builder();
    private List<TextLine> customerReceipt;
    private List<TextLine> merchantReceipt;
    private List<TextLine> journalReceipt;
    private List<TextLine> dccOffer;
    private String eJournal;
    /**
     * Starts false, like any boolean field left unset.
     */
    private boolean printCustomerReceipt;
    private LogoBitmap logoBitmap;
    private BarcodeBitmap barcodeBitmap;
}
