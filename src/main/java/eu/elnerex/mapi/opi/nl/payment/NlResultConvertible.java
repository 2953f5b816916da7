/*
 * Adapts an OPI-NL Result into the core PaymentResultConvertible, so the PaymentResult and
 * PaymentAdministrationResult factories can read it. Payment-level values come from the result's
 * PaymentDetails, and request-level objects come straight from the Result. Most string getters
 * turn null into "" through text(). A missing PaymentDetails is replaced once in the constructor,
 * so every details getter dereferences it without a check of its own.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.request.Flexo;
import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.DisplayResponse;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.api.response.result.TunnelResponse;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.FlexoParameter;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

/**
 * An OPI-NL machine's Result as the source of the core PaymentResult / PaymentAdministrationResult.
 * Values the result lacks, and the Result fields no machine fills, keep the interface's defaults.
 */
class NlResultConvertible implements PaymentResultConvertible {

    private final Result result;
    private final PaymentDetails details;

    NlResultConvertible(Result result) {
        this.result = result;
        // An empty PaymentDetails stands in for a missing one, so the getters below can call
        // details directly instead of each testing it for null.
        this.details = result.paymentDetails() != null ? result.paymentDetails() : new PaymentDetails();
    }

    /**
     * Null becomes the empty string and anything else passes through, e.g. text(null) gives "" and
     * text("A1") gives "A1".
     */
    private static String text(String value) {
        return value != null ? value : "";
    }

    @Override
    public ResultState overallResult() {
        return ResultState.from(result.state());
    }

    @Override
    public String errorCode() {
        // The code is the MAPIError constant's name(); with no error the result reads as "" rather
        // than null.
        return result.error() != null ? result.error().name() : "";
    }

    @Override
    public String errorText() {
        return result.error() != null ? result.error().description() : "";
    }

    @Override
    public String requestId() {
        // The details' request id wins over the Result's own one; if both are null the caller gets
        // "".
        return text(details.requestId() != null ? details.requestId() : result.requestId());
    }

    @Override
    public String stan() {
        return text(details.stan());
    }

    @Override
    public String terminalId() {
        return text(details.terminalId());
    }

    @Override
    public BigDecimal amount() {
        // A missing amount reads as BigDecimal.ZERO, not null.
        return details.amount() != null ? details.amount() : BigDecimal.ZERO;
    }

    @Override
    public Currency currency() {
        // A null or empty code gives a null Currency; otherwise Currency.getInstance resolves it,
        // e.g. "EUR", and throws IllegalArgumentException for a code that is not ISO 4217.
        return details.currency() != null && !details.currency().isEmpty() ? Currency.getInstance(details.currency()) : null;
    }

    @Override
    public String timestamp() {
        return text(details.timestamp());
    }

    @Override
    public String approvalCode() {
        return text(details.approvalCode());
    }

    @Override
    public String workstationId() {
        return text(details.workstationId());
    }

    @Override
    public String cardCircuit() {
        // Without a payment card the circuit is "", and so is the PAN below.
        return details.paymentCard() != null ? text(details.paymentCard().cardCircuit()) : "";
    }

    @Override
    public String cardPAN() {
        return details.paymentCard() != null ? text(details.paymentCard().pan()) : "";
    }

    @Override
    public String trxReferenceNumber() {
        return text(details.trxReferenceNumber());
    }

    @Override
    public String token() {
        return text(details.token());
    }

    @Override
    public String cardToken() {
        // Unlike the text() getters above, cardToken and the two correlation ids are returned as
        // stored and may be null.
        return details.cardToken();
    }

    @Override
    public String hostCorrelationID() {
        return details.hostCorrelationID();
    }

    @Override
    public String posCorrelationID() {
        return details.posCorrelationID();
    }

    @Override
    public RequestType requestType() {
        // Request-level objects are passed through as the Result holds them, so any of them may be
        // null.
        return result.requestType();
    }

    @Override
    public TransactionDeclineInformation transactionDeclineInformation() {
        return result.transactionDeclineInformation();
    }

    @Override
    public TrackingToken trackingToken() {
        return result.trackingToken();
    }

    @Override
    public PreAuthReferenceRequest preAuthReference() {
        return result.preAuthReference();
    }

    @Override
    public AuthorisationResponse authorisationResponse() {
        return result.authorisationResponse();
    }

    @Override
    public String cardLanguageCode() {
        return result.cardLanguageCode();
    }

    @Override
    public TransactionOverview transactionOverview() {
        // An empty TransactionOverview replaces null, so readers of the overview need no null
        // check.
        return result.transactionOverview() != null ? result.transactionOverview() : new TransactionOverview();
    }

    @Override
    public TerminalConfiguration terminalConfiguration() {
        return result.terminalConfiguration();
    }

    @Override
    public List<CardCircuits> cardCircuits() {
        // A null list falls back to the interface's default, as openPreAuthorisations does below.
        return result.cardCircuits() != null ? result.cardCircuits() : PaymentResultConvertible.super.cardCircuits();
    }

    @Override
    public List<OpenPreAuthorisation> openPreAuthorisations() {
        return result.openPreAuthorisations() != null ? result.openPreAuthorisations() : PaymentResultConvertible.super.openPreAuthorisations();
    }

    @Override
    public List<FlexoParameter> flexoParameters() {
        // No fallback here, unlike the two lists above: a null flexo parameter list is returned as
        // null.
        return result.flexoParameters();
    }

    @Override
    public Flexo flexoResponse() {
        return result.flexoResponse();
    }

    @Override
    public TokenItem tokenItem() {
        return result.tokenItem();
    }

    @Override
    public DisplayResponse displayResponse() {
        return result.displayResponse();
    }

    @Override
    public TunnelResponse tunnelResponse() {
        return result.tunnelResponse();
    }
}
