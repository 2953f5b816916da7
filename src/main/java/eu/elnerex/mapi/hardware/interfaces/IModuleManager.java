package eu.elnerex.mapi.hardware.interfaces;

import eu.elnerex.mapi.hardware.implementations.ModuleType;
import eu.elnerex.mapi.hardware.interfaces.module.Module;

public interface IModuleManager {
    boolean existsModule(ModuleType moduleType);

    /** Null for a module the device does not have. */
    Module module(ModuleType moduleType);
}
