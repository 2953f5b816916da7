package eu.elnerex.mapi.hardware.implementations.twostep;

import android.content.Context;

import eu.elnerex.mapi.hardware.implementations.module.ModuleAbstract;

/**
 * Registered by PaxFactory; nothing uses it yet beyond its name. The context may be null.
 */
public class TwoStep extends ModuleAbstract {
    private final Context context;

    public TwoStep(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "TwoStep";
    }
}
