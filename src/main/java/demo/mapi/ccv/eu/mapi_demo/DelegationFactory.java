package demo.mapi.ccv.eu.mapi_demo;

import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;

/**
 * Creates the callback objects for each request type. Every method takes a plain string named
 * logger, not a logger object.
 */
public interface DelegationFactory {

    PaymentDelegate createPaymentDelegate(String logger);

    CardReaderStatusDelegate createCardReaderStatusDelegate(String logger);

    CardReadDelegate createCardReadDelegate(String logger);

    TerminalDelegate createPaymentAdministrationDelegate(String logger);

    TokenDelegate createTokenDelegate(String logger);
}
