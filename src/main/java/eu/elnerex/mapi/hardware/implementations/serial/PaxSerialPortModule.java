package eu.elnerex.mapi.hardware.implementations.serial;

import android.content.Context;

import eu.elnerex.mapi.hardware.implementations.module.ModuleAbstract;

/**
 * Registered by PaxFactory; nothing uses it yet beyond its name. The context may be null.
 */
public class PaxSerialPortModule extends ModuleAbstract {
    private final Context context;

    public PaxSerialPortModule(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "Serial Port Module";
    }
}
