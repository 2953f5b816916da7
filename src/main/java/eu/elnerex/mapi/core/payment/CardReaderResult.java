/*
 * Builds card-reading Results from a PaymentResultConvertible. The two static factories differ
 * only in that failure also copies the error text and code. Both map the overall result to a
 * ResultState through its string form, convert the card reading state, and wrap the terminal state
 * in a new TerminalConfiguration. Both also copy the serial number.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TerminalState;
import eu.elnerex.mapi.core.requests.ResultState;

public class CardReaderResult extends Result {

    private CardReadingState cardReadingState;

    public CardReadingState cardReadingState() {
        return this.cardReadingState;
    }

    public static CardReaderResult success(PaymentResultConvertible paymentResultConvertible) {
        CardReaderResult result = new CardReaderResult();
        // overallResult() must not be null, because toString() is called on it.
        result.state = ResultState.from(paymentResultConvertible.overallResult().toString());
        result.cardReadingState = CardReadingState.from(paymentResultConvertible.cardReadingState());
        result.terminalConfiguration =
            TerminalConfiguration.builder().terminalState(paymentResultConvertible.terminalState()).build();
        result.serialNumber = paymentResultConvertible.serialNumber();
        return result;
    }

    public static CardReaderResult failure(PaymentResultConvertible paymentResultConvertible) {
        CardReaderResult result = new CardReaderResult();
        result.state = ResultState.from(paymentResultConvertible.overallResult().toString());
        result.cardReadingState = CardReadingState.from(paymentResultConvertible.cardReadingState());
        result.errorText = paymentResultConvertible.elmeErrorText();
        result.errorCode = paymentResultConvertible.elmeErrorCode();
        result.terminalConfiguration =
            TerminalConfiguration.builder().terminalState(paymentResultConvertible.terminalState()).build();
        result.serialNumber = paymentResultConvertible.serialNumber();
        return result;
    }

    public TerminalState terminalState() {
        // Returns null only when no terminal configuration is set, and results built by either
        // factory always have one.
        return terminalConfiguration() != null ? terminalConfiguration().terminalState() : null;
    }

    @Override
    public String toString() {
        return "CardReaderResult{" +
            "cardReadingState=" + cardReadingState +
            ", terminalState=" + terminalState() +
            "} " + super.toString();
    }
}
