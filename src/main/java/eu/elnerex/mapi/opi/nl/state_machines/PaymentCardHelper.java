/*
 * Maps a CardServiceResponse onto two builders, one value per method: the card circuit and masked
 * card number go to a PaymentCard builder, and everything else goes to a PaymentDetails builder.
 * Each method gives PropertyResolver.resolve a lambda that walks the response, and only a present
 * Optional reaches the builder setter. Each method writes a different builder property, so callers
 * may invoke any subset of them in any order.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;

/**
 * Copies one value of a CardServiceResponse into a builder per method; a value whose path through
 * the response has a null link is left unset.
 */
public class PaymentCardHelper {

    /**
     * An absent value does not clear the builder, so whatever it already held for that property
     * stays.
     */
    public void convertCardCircuit(CardServiceResponse response, PaymentCard.PaymentCardBuilder builder) {
        PropertyResolver.resolve(() -> response.tender().authorisationResponse().cardCircuit()).ifPresent(builder::cardCircuit);
    }

    /**
     * The masked card number is stored under the builder's pan property, not under a property of
     * the same name.
     */
    public void convertMaskedCardNumber(CardServiceResponse response, PaymentCard.PaymentCardBuilder builder) {
        PropertyResolver.resolve(() -> response.tender().authorisationResponse().maskedCardNumber()).ifPresent(builder::pan);
    }

    /**
     * Stan and terminal id come from the terminal block rather than the tender, so they resolve
     * even when the response has no tender.
     */
    public void convertStan(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.terminal().stan()).ifPresent(builder::stan);
    }

    public void convertTerminalId(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.terminal().terminalId()).ifPresent(builder::terminalId);
    }

    /**
     * Currency and amount are resolved separately from the same total amount, so a total that has
     * only one of them still fills that one.
     */
    public void convertCurrency(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.tender().totalAmount().currency()).ifPresent(builder::currency);
    }

    public void convertAmount(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.tender().totalAmount().amount()).ifPresent(builder::amount);
    }

    public void convertTimeStamp(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.tender().authorisationResponse().timestamp()).ifPresent(builder::timestamp);
    }

    public void convertApprovalCode(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.tender().authorisationResponse().approvalCode()).ifPresent(builder::approvalCode);
    }

    public void convertAcquirerBatch(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.tender().authorisationResponse().acquirerBatch()).ifPresent(builder::acquirerBatch);
    }

    /**
     * Token and card token are two separate values of the authorisation response, and each goes to
     * its own builder property.
     */
    public void convertToken(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.tender().authorisationResponse().token()).ifPresent(builder::token);
    }

    public void convertCardToken(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.tender().authorisationResponse().cardToken()).ifPresent(builder::cardToken);
    }

    /**
     * Both correlation IDs sit directly on the tender, outside the authorisation response, so they
     * resolve even when that response is missing.
     */
    public void convertHostCorrelationID(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.tender().hostCorrelationID()).ifPresent(builder::hostCorrelationID);
    }

    public void convertPosCorrelationID(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.tender().posCorrelationID()).ifPresent(builder::posCorrelationID);
    }

    /**
     * Request and workstation IDs come from the response's originalHeader; the request id lands in
     * the builder's plain requestId property.
     */
    public void convertOriginalHeaderRequestId(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.originalHeader().requestId()).ifPresent(builder::requestId);
    }

    public void convertOriginalHeaderWorkstationId(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        PropertyResolver.resolve(() -> response.originalHeader().workstationId()).ifPresent(builder::workstationId);
    }
}
