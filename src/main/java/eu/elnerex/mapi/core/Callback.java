package eu.elnerex.mapi.core;

/**
 * Lets a flow go on once the app has handled a prompt.
 */
public interface Callback {
    void proceed();
}
