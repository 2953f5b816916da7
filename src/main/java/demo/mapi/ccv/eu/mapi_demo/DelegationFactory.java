package demo.mapi.ccv.eu.mapi_demo;

import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;

/**
 * Creates the callback objects for each request type. Every method takes the label of the flow
 * the callbacks are reported under.
 */
public interface DelegationFactory {

    PaymentDelegate createPaymentDelegate(String flow);

    CardReaderStatusDelegate createCardReaderStatusDelegate(String flow);

    CardReadDelegate createCardReadDelegate(String flow);

    TerminalDelegate createPaymentAdministrationDelegate(String flow);

    TokenDelegate createTokenDelegate(String flow);
}
