/*
 * Copies the data that every Result kind has in common from a converted terminal response onto a
 * Result, through the Result's chained setters. fill passes each shared value through unchanged,
 * nulls included. The one exception is the terminal configuration, which gets a fallback.
 * fillError sets only the error code and text. For each, it prefers the response's own value and
 * falls back to the ELME field when that value is empty.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;

/**
 * Copies what every Result kind shares from a converted terminal response, for the success and
 * failure factories of PaymentResult, PaymentAdministrationResult and CardReadResult.
 */
final class ResultConversion {

    /**
     * Private and empty, so the class is used only through its static helpers and never
     * instantiated.
     */
    private ResultConversion() {
    }

    /**
     * Copies each value as the source returns it, so a field the response lacks stays null on the
     * result. The exception is terminalConfiguration, which always receives an object.
     */
    static void fill(Result result, PaymentResultConvertible source) {
        // When the source has no terminal configuration, a new one is built that holds only
        // terminalState. Without that fallback, the terminal state of such a response would be
        // lost.
        result.state(source.overallResult())
                .requestId(source.requestId())
                .requestType(source.requestType())
                .terminalId(source.terminalId())
                .timestamp(source.timestamp())
                // Status responses carry only the terminal state, as in CardReaderResult.
                .terminalConfiguration(source.terminalConfiguration() != null ? source.terminalConfiguration()
                        : TerminalConfiguration.builder().terminalState(source.terminalState()).build())
                .transactionOverview(source.transactionOverview())
                .oamServerApplications(source.oamServerApplications())
                .cardCircuits(source.cardCircuits())
                .requestTypes(source.requestTypes())
                .reconciliationResponse(source.reconciliation())
                .transactionDeclineInformation(source.transactionDeclineInformation())
                .paymentAuthenticationDetails(source.paymentAuthenticationDetails())
                .trackingToken(source.trackingToken())
                .trackingId(source.trackingId())
                .passwordLevel(source.passwordLevel())
                .passwordCheck(source.passwordCheck())
                .openPreAuthorisations(source.openPreAuthorisations())
                .elmeVersionInfo(source.elmeVersionInfo())
                .cashbackPossible(source.cashbackPossible())
                .serialNumber(source.serialNumber())
                .merchantReferenceNumber(source.merchantReferenceNumber())
                .regularCustomer(source.regularCustomer())
                .displayResponse(source.displayResponse())
                .ageVerification(source.ageVerification())
                .eReceiptUrl(source.eReceiptUrl())
                .hashData(source.hashData())
                .accounts(source.accounts())
                .authorisationResponse(source.authorisationResponse())
                .cardLanguageCode(source.cardLanguageCode())
                .flexoParameters(source.flexoParameters())
                .flexoResponse(source.flexoResponse())
                .tunnelResponse(source.tunnelResponse())
                .tokenItem(source.tokenItem())
                .originalHeader(source.originalHeader())
                .preAuthReference(source.preAuthReference())
                .privateData(source.privateData())
                .privateDataResponse(source.privateDataResponse())
                .privateDataKeyValuePairs(source.privateDataKeyValuePairs())
                .hostCorrelationID(source.hostCorrelationID())
                .posCorrelationID(source.posCorrelationID())
                .challengeUrl(source.challengeUrl())
                .processState(source.processState())
                .setupStatusResultState(source.setupStatusResultState());
    }

    /**
     * The response's own error code and text; OPI-DE sends them as ELME error fields instead.
     */
    static void fillError(Result result, PaymentResultConvertible source) {
        // Code and text are chosen separately. For example, errorCode null with elmeErrorCode "5"
        // gives "5", while errorCode "7" gives "7" whatever the ELME code is. When both are empty,
        // the ELME value is set, even if it is null.
        result.errorCode(isEmpty(source.errorCode()) ? source.elmeErrorCode() : source.errorCode())
                .errorText(isEmpty(source.errorText()) ? source.elmeErrorText() : source.errorText());
    }

    /**
     * Only null or zero-length text counts as empty. A blank string such as " " is kept and wins
     * over the ELME field.
     */
    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
