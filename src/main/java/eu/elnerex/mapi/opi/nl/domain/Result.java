/*
 * Holds the outcome of one request as a result type plus whichever payload fields apply to it,
 * leaving the rest null. Instances are made only through the Lombok builder. The hand-written
 * ResultBuilder methods below are merged into the generated builder, so they sit beside its
 * field-named setters and build(). A caller typically picks an initialiseAs method to fix the type
 * and payload, then adds optional withX details before calling build().
 */
package eu.elnerex.mapi.opi.nl.domain;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.request.Flexo;
import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.response.ProcessState;
import eu.elnerex.mapi.core.api.response.SetupStatusResultState;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.DisplayResponse;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.api.response.result.TunnelResponse;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.FlexoParameter;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;

import java.math.BigInteger;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * Fluent accessors make the getters read as state() or resultType() instead of getState(). No
 * setters are generated, so a built Result cannot be changed through this class.
 */
@Getter
@Accessors(fluent = true)
@Builder
public class Result {
    private String state;
    private ResultType resultType;
    private String terminalId;
    private PaymentDetails paymentDetails;
    /**
     * This nests a whole earlier Result inside an administration result, and nothing limits how
     * deep the nesting goes.
     */
    private Result lastPaymentResult;
    private TransactionOverview transactionOverview;
    private TerminalConfiguration terminalConfiguration;
    private List<OpenPreAuthorisation> openPreAuthorisations;
    private List<CardCircuits> cardCircuits;
    private TransactionDeclineInformation transactionDeclineInformation;
    private TrackingToken trackingToken;
    private DisplayResponse displayResponse;
    private AuthorisationResponse authorisationResponse;
    private String cardLanguageCode;
    private MAPIError error;
    private List<FlexoParameter> flexoParameters;
    private TunnelResponse tunnelResponse;
    private String requestId;
    private TokenItem tokenItem;
    private Flexo flexoResponse;
    private PreAuthReferenceRequest preAuthReference;
    private RequestType requestType;
    private String challengeUrl;
    private BigInteger trackingId;
    private ProcessState processState;
    private SetupStatusResultState setupStatusResultState;

    /**
     * Lombok adds the builder fields and build() to this class, which is why these methods can
     * assign fields that are never declared here. Every method returns this so calls can be
     * chained.
     */
    public static class ResultBuilder {

        /**
         * This sets PAYMENT and the details together. A later initialiseAs call overwrites only
         * resultType, so initialiseAsPaymentResult(details) followed by
         * initialiseAsAdministrationResult() builds an ADMINISTRATION result that still carries
         * paymentDetails.
         */
        public ResultBuilder initialiseAsPaymentResult(PaymentDetails paymentDetails) {
            this.resultType = ResultType.PAYMENT;
            this.paymentDetails = paymentDetails;
            return this;
        }

        /**
         * This variant leaves paymentDetails unchanged, so it stays null unless it was set
         * earlier.
         */
        public ResultBuilder initialiseAsPaymentResult() {
            this.resultType = ResultType.PAYMENT;
            return this;
        }

        /**
         * All four administration overloads set ADMINISTRATION and differ only in which payload
         * field they fill.
         */
        public ResultBuilder initialiseAsAdministrationResult(Result lastPaymentResult) {
            this.resultType = ResultType.ADMINISTRATION;
            this.lastPaymentResult = lastPaymentResult;
            return this;
        }

        public ResultBuilder initialiseAsAdministrationResult(TransactionOverview transactionOverview) {
            this.resultType = ResultType.ADMINISTRATION;
            this.transactionOverview = transactionOverview;
            return this;
        }

        /**
         * A bare initialiseAsAdministrationResult(null) does not compile, because the Result,
         * TransactionOverview and List overloads are equally specific. The caller has to cast the
         * null to pick one.
         */
        public ResultBuilder initialiseAsAdministrationResult(List<CardCircuits> cardCircuits) {
            this.resultType = ResultType.ADMINISTRATION;
            this.cardCircuits = cardCircuits;
            return this;
        }

        public ResultBuilder initialiseAsAdministrationResult() {
            this.resultType = ResultType.ADMINISTRATION;
            return this;
        }

        /**
         * State is a free-form string with no checking, and calling this again replaces the
         * earlier value.
         */
        public ResultBuilder withState(String state) {
            this.state = state;
            return this;
        }

        public ResultBuilder withRequestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        public ResultBuilder withTrackingToken(TrackingToken trackingToken) {
            this.trackingToken = trackingToken;
            return this;
        }

        public ResultBuilder withDisplayResponse(DisplayResponse displayResponse) {
            this.displayResponse = displayResponse;
            return this;
        }

        public ResultBuilder withFlexoResponse(Flexo flexoResponse) {
            this.flexoResponse = flexoResponse;
            return this;
        }

        public ResultBuilder withTunnel(TunnelResponse tunnelResponse) {
            this.tunnelResponse = tunnelResponse;
            return this;
        }

        public ResultBuilder withTransactionDeclineInformation(TransactionDeclineInformation transactionDeclineInformation) {
            this.transactionDeclineInformation = transactionDeclineInformation;
            return this;
        }

        /**
         * The list is stored by reference, so changes the caller makes to it before or after
         * build() show up in the built Result.
         */
        public ResultBuilder withOpenPreAuthorisations(List<OpenPreAuthorisation> openPreAuthorisations) {
            this.openPreAuthorisations = openPreAuthorisations;
            return this;
        }
    }
}
