package eu.elnerex.mapi.hardware.implementations.module;

import eu.elnerex.mapi.hardware.interfaces.module.Module;

/**
 * A module counts as initialized once a subclass has obtained its device handles and called
 * initialize() or initialized() here.
 */
public abstract class ModuleAbstract implements Module {
    private volatile boolean initialized;

    @Override
    public void initialize() {
        initialized();
    }

    protected void initialized() {
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }
}
