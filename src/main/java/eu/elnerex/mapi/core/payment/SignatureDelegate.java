package eu.elnerex.mapi.core.payment;

/**
 * Asked when the terminal wants the customer's signature; the flow waits until proceed() is
 * called.
 */
public interface SignatureDelegate {

    interface SignatureAsked {
        void proceed();
    }

    /**
     * Without an implementation no signature is captured and the flow goes on at once, rather
     * than waiting for a proceed() that never comes.
     */
    default void askCustomerSignature(SignatureAsked signatureAsked) {
        signatureAsked.proceed();
    }
}
