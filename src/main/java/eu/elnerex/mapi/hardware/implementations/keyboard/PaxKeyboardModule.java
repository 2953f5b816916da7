package eu.elnerex.mapi.hardware.implementations.keyboard;

import android.content.Context;

import eu.elnerex.mapi.hardware.implementations.module.ModuleAbstract;

/**
 * Registered by PaxFactory; nothing uses it yet beyond its name.
 */
public class PaxKeyboardModule extends ModuleAbstract {
    public PaxKeyboardModule(Context context) {
    }

    @Override
    public String name() {
        return "Keyboard Module";
    }
}
