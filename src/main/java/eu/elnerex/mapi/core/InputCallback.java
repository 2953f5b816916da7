package eu.elnerex.mapi.core;

/**
 * Answer to a cashier input request: either the input, or an abort.
 */
public interface InputCallback {
    void passInput(CashierInputCallback callback);

    void abort();
}
