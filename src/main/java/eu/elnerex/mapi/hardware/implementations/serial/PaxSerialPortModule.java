package eu.elnerex.mapi.hardware.implementations.serial;

import android.content.Context;

import eu.elnerex.mapi.hardware.implementations.module.ModuleAbstract;

/**
 * Registered by PaxFactory; nothing uses it yet beyond its name.
 */
public class PaxSerialPortModule extends ModuleAbstract {
    public PaxSerialPortModule(Context context) {
    }

    @Override
    public String name() {
        return "Serial Port Module";
    }
}
