package eu.elnerex.mapi.hardware.implementations;

import android.app.Activity;
import android.content.Context;

import eu.elnerex.mapi.hardware.implementations.factory.PaxFactory;
import eu.elnerex.mapi.hardware.interfaces.IModuleManager;
import eu.elnerex.mapi.hardware.interfaces.factory.Factory;
import eu.elnerex.mapi.hardware.interfaces.module.Module;

/**
 * The modules of this device. Scanning needs the Activity constructor: only it hands the activity
 * on to the scanner modules.
 */
public class ModuleManager implements IModuleManager {
    private final Factory factory;

    public ModuleManager(Context context) {
        factory = new PaxFactory(context);
    }

    public ModuleManager(Activity activity) {
        factory = new PaxFactory(activity);
    }

    @Override
    public boolean existsModule(ModuleType moduleType) {
        return factory.module(moduleType) != null;
    }

    @Override
    public Module module(ModuleType moduleType) {
        return factory.module(moduleType);
    }
}
