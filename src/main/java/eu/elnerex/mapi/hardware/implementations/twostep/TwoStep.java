package eu.elnerex.mapi.hardware.implementations.twostep;

import android.content.Context;

import eu.elnerex.mapi.hardware.implementations.module.ModuleAbstract;

/**
 * Registered by PaxFactory; nothing uses it yet beyond its name.
 */
public class TwoStep extends ModuleAbstract {
    public TwoStep(Context context) {
    }

    @Override
    public String name() {
        return "TwoStep";
    }
}
