package eu.elnerex.mapi.hardware.interfaces.factory;

import eu.elnerex.mapi.hardware.implementations.ModuleType;
import eu.elnerex.mapi.hardware.interfaces.module.Module;

public interface Factory {
    /** Null for a type that was not registered. */
    Module module(ModuleType moduleType);
}
