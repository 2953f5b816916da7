/*
 * Builds OPI-DE CardServiceRequests through two static factories, payment and cardRead. Both start
 * from init for the fields shared by every request and from posData for the POS data taken from
 * the terminal, then add their own amount, original transaction and PrivateData. Apart from
 * originalTransaction, the fields set here are inherited from Request and assigned directly.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.response.result.privateData.CardRead;
import eu.elnerex.mapi.core.api.response.result.privateData.DefaultPrivateData;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.Id;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The OPI-DE card requests: a payment of any kind (sale, refund, reversal, gift card, account
 * verification) and a card read.
 */
@Root(name = "CardServiceRequest")
public class CardServiceRequest extends Request {

    /**
     * The transaction a reversal undoes: its local timestamp and its request type.
     */
    @Element(name = "OriginalTransaction", required = false)
    private OriginalTransaction originalTransaction;

    /**
     * Written as OriginalTransaction with both values as optional attributes, so a null value is
     * left out.
     */
    public static class OriginalTransaction {
        @Attribute(name = "TimeStamp", required = false)
        private String timestamp;

        @Attribute(name = "RequestType", required = false)
        private RequestType requestType;

        OriginalTransaction(String timestamp, RequestType requestType) {
            this.timestamp = timestamp;
            this.requestType = requestType;
        }
    }

    /**
     * The payment's own request id is kept when it has one. usePreselectedCard pays with the card
     * of the card read before it, on the same connection.
     */
    public static CardServiceRequest payment(final String workstationId, final SocketMode mode, final ExternalTerminal terminal,
                                             final Payment payment, final CardCircuit cardCircuit,
                                             final RequestType requestType, final boolean usePreselectedCard) {
        final CardServiceRequest request = init(workstationId, mode, terminal, requestType);
        // init has already generated an id, so the payment's own id replaces it only when
        // non-empty; a null or empty id keeps the generated one.
        if (StringUtils.isNotEmpty(payment.requestId())) {
            request.requestId = payment.requestId();
        }
        final POSData.POSDataBuilder posData = posData(terminal)
                .merchantReference(payment.merchantReference())
                .usePreSelectedCard(usePreselectedCard);
        if (payment.posTimestamp() != null) {
            posData.timestamp(payment.posTimestamp());
        }
        request.posData = posData.build();
        // A null amount sends no TotalAmount at all, so cardCircuit is sent only along with an
        // amount; a null currency leaves out just the currency code.
        if (payment.amount() != null) {
            request.totalAmount = TotalAmount.builder()
                    .amount(payment.amount().value())
                    .currency(payment.amount().currency() != null ? payment.amount().currency().getCurrencyCode() : null)
                    .cardCircuit(cardCircuit)
                    .build();
        }
        // Sent when either value is present. The transaction id goes into the TimeStamp attribute.
        if (payment.transactionId() != null || payment.originalTransactionRequestType() != null) {
            request.originalTransaction = new OriginalTransaction(payment.transactionId(), payment.originalTransactionRequestType());
        }
        // Each hash algorithm is sent as its value string, or left out when none is given.
        request.privateData = DefaultPrivateData.builder()
                .voiceReferralAID(payment.voiceReferralAID())
                .hashAlgorithm(payment.hashAlgorithm() != null ? payment.hashAlgorithm().value() : null)
                .hashData(payment.hashData())
                .build();
        return request;
    }

    public static CardServiceRequest cardRead(final String workstationId, final SocketMode mode, final ExternalTerminal terminal,
                                              final CardReadRequest cardRead) {
        // A card read always uses RequestType.CARD_READ and keeps init's generated request id.
        final CardServiceRequest request = init(workstationId, mode, terminal, RequestType.CARD_READ);
        request.posData = posData(terminal).build();
        // The CardRead flags, salt index and age verification are copied unchanged from the
        // request.
        request.privateData = DefaultPrivateData.builder()
                .cardRead(CardRead.builder()
                        .chip(cardRead.chip())
                        .magneticStripe(cardRead.magneticStripe())
                        .contactless(cardRead.contactless())
                        .readMifareUID(cardRead.readMifareUID())
                        .build())
                .hashAlgorithm(cardRead.hashAlgorithm() != null ? cardRead.hashAlgorithm().value() : null)
                .customerSaltIndex(cardRead.customerSaltIndex())
                .ageVerification(cardRead.ageVerification())
                .build();
        return request;
    }

    private static CardServiceRequest init(final String workstationId, final SocketMode mode, final ExternalTerminal terminal,
                                           final RequestType requestType) {
        final CardServiceRequest request = new CardServiceRequest();
        request.requestType = requestType;
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        // ElmeTunnelCallback is the string true only for SocketMode.SINGLE; any other mode,
        // including null, gives false.
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        return request;
    }

    private static POSData.POSDataBuilder posData(final ExternalTerminal terminal) {
        // The language code and the EAA start mode are copied from the terminal only when set; the
        // caller adds its own fields and builds.
        final POSData.POSDataBuilder builder = POSData.builder();
        if (terminal.languageCode() != null) {
            builder.languageCode(terminal.languageCode().value());
        }
        if (terminal.eaaMode() != null) {
            builder.startEaaMode(terminal.eaaMode().startEaaMode());
        }
        return builder;
    }
}
