/*
 * Defines a read-only view of a result object in which every accessor has a default, so an
 * implementing result type overrides only the fields it actually carries, and callers can query
 * any field on any result. The defaults fall into two groups. The accessors up to accounts()
 * return neutral non-null values: an empty string, an empty list, zero, FALSE or an UNKNOWN
 * constant. Those from ageVerification() on return null, except partialApproval(), which is a
 * primitive and yields false. Callers can read the first group without null checks but must check
 * the second.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.PaymentAuthenticationDetails;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.request.Flexo;
import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.response.ProcessState;
import eu.elnerex.mapi.core.api.response.SetupStatusResultState;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.AgeVerification;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.api.response.result.DisplayResponse;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TerminalState;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.api.response.result.TunnelResponse;
import eu.elnerex.mapi.core.api.response.result.privateData.DefaultPrivateData;
import eu.elnerex.mapi.core.api.response.result.privateData.PrivateDataResponse;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;
import eu.elnerex.mapi.core.requests.ResultState;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public interface PaymentResultConvertible {

    /**
     * An empty string rather than null is returned, so an unset value and a genuinely empty one
     * look the same to callers; an implementation that needs to tell them apart must override.
     */
    default String originalResult() {
        return "";
    }

    default String originalRequestId() {
        return "";
    }

    default String errorCode() {
        return "";
    }

    default String errorText() {
        return "";
    }

    /**
     * UNKNOWN is also what ResultState.from returns for null or unmatched text, so an
     * implementation that never sets a result and one that received an unrecognised result string
     * report the same state.
     */
    default ResultState overallResult() {
        return ResultState.UNKNOWN;
    }

    default String stan() {
        return "";
    }

    default String terminalId() {
        return "";
    }

    /**
     * BigDecimal.ZERO is returned when no amount is carried, so a zero here does not by itself
     * tell an absent amount from a real zero amount.
     */
    default BigDecimal amount() {
        return BigDecimal.ZERO;
    }

    default String timestamp() {
        return "";
    }

    default String acquirerId() {
        return "";
    }

    default String requestId() {
        return "";
    }

    default String cardCircuit() {
        return "";
    }

    default String cardPAN() {
        return "";
    }

    default String panHash() {
        return "";
    }

    default String expiryDate() {
        return "";
    }

    default String receiptNumber() {
        return "";
    }

    default String merchantId() {
        return "";
    }

    default String cardHolderAuthentication() {
        return "";
    }

    default String authorisationType() {
        return "";
    }

    default String approvalCode() {
        return "";
    }

    /**
     * Creates a new TransactionOverview on every call, so changes made to the returned object are
     * not seen by the next call unless an implementation overrides this to return stored state.
     */
    default TransactionOverview transactionOverview() {
        return new TransactionOverview();
    }

    /**
     * Collections.emptyList() is immutable, so adding to the default list throws
     * UnsupportedOperationException; the same holds for the other list defaults in this group.
     */
    default List<String> oamServerApplications() {
        return Collections.emptyList();
    }

    default List<RequestType> requestTypes() {
        return Collections.emptyList();
    }

    default String workstationId() {
        return "";
    }

    default List<CardCircuits> cardCircuits() {
        return Collections.emptyList();
    }

    default String returnCode() {
        return "";
    }

    default String actionCode() {
        return "";
    }

    default String answerCode() {
        return "";
    }

    default String trxReferenceNumber() {
        return "";
    }

    default PasswordLevel passwordLevel() {
        return PasswordLevel.UNKNOWN;
    }

    default PasswordCheck passwordCheck() {
        return PasswordCheck.UNKNOWN;
    }

    default List<OpenPreAuthorisation> openPreAuthorisations() {
        return Collections.emptyList();
    }

    default String eReceiptUrl() {
        return "";
    }

    /**
     * This boxed Boolean defaults to FALSE rather than null, so unboxing it in a condition cannot
     * throw with the default.
     */
    default Boolean cashbackPossible() {
        return Boolean.FALSE;
    }

    default String serialNumber() {
        return "";
    }

    default String cardReadingState() {
        return "";
    }

    default String elmeErrorText() {
        return "";
    }

    default String elmeErrorCode() {
        return "";
    }

    default TerminalState terminalState() {
        return TerminalState.UNKNOWN;
    }

    default String token() {
        return "";
    }

    default Boolean regularCustomer() {
        return false;
    }

    default String hashData() {
        return "";
    }

    default List<String> accounts() {
        return Collections.emptyList();
    }

    /**
     * From here on the defaults are null, so a caller must null-check these results, for example
     * before unboxing merchantReferenceNumber() or iterating flexoParameters().
     */
    default AgeVerification ageVerification() {
        return null;
    }

    default AuthorisationResponse authorisationResponse() {
        return null;
    }

    default String cardLanguageCode() {
        return null;
    }

    default String cardToken() {
        return null;
    }

    default String challengeUrl() {
        return null;
    }

    default ConfigData configData() {
        return null;
    }

    default Currency currency() {
        return null;
    }

    default DisplayResponse displayResponse() {
        return null;
    }

    default ElmeVersionInfo elmeVersionInfo() {
        return null;
    }

    default String emvCustomerReceiptData() {
        return null;
    }

    /**
     * Returns null rather than an empty list, unlike the list accessors above, so iterating the
     * default without a check throws NullPointerException; privateData() and privateDataResponse()
     * behave the same.
     */
    default List<FlexoParameter> flexoParameters() {
        return null;
    }

    default Flexo flexoResponse() {
        return null;
    }

    default String hostCorrelationID() {
        return null;
    }

    /**
     * This boxed Boolean has a null default, so using it directly in an if statement unboxes it
     * and throws NullPointerException unless an implementation overrides it.
     */
    default Boolean merchantReferenceNumber() {
        return null;
    }

    default BigDecimal originalAmount() {
        return null;
    }

    default OriginalHeader originalHeader() {
        return null;
    }

    /**
     * This is a primitive boolean, so unlike the surrounding accessors it cannot report an absent
     * value and defaults to false.
     */
    default boolean partialApproval() {
        return false;
    }

    default String payId() {
        return null;
    }

    default PaymentAuthenticationDetails paymentAuthenticationDetails() {
        return null;
    }

    default String posCorrelationID() {
        return null;
    }

    default PreAuthReferenceRequest preAuthReference() {
        return null;
    }

    default List<PrivateDataResponse> privateData() {
        return null;
    }

    default Map<String, String> privateDataKeyValuePairs() {
        return null;
    }

    default List<DefaultPrivateData> privateDataResponse() {
        return null;
    }

    default ProcessState processState() {
        return null;
    }

    default ReconciliationResponse reconciliation() {
        return null;
    }

    default RequestType requestType() {
        return null;
    }

    default SetupStatusResultState setupStatusResultState() {
        return null;
    }

    default TerminalConfiguration terminalConfiguration() {
        return null;
    }

    default TokenItem tokenItem() {
        return null;
    }

    default BigInteger trackingId() {
        return null;
    }

    default TrackingToken trackingToken() {
        return null;
    }

    default TransactionDeclineInformation transactionDeclineInformation() {
        return null;
    }

    default TunnelResponse tunnelResponse() {
        return null;
    }
}
