/*
 * Common contract of hardware modules: a name, initialization, and whether it has run.
 */
package eu.elnerex.mapi.hardware.interfaces.module;

public interface Module {
    String name();

    void initialize();

    boolean isInitialized();
}
