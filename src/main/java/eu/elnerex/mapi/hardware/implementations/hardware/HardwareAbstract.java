/*
 * Base for device descriptions that reuses the inherited initialization flag. getDeviceInfo builds
 * a new map on every call, with each HardwareModuleType present as a key and mapped to false.
 */
package eu.elnerex.mapi.hardware.implementations.hardware;

import eu.elnerex.mapi.hardware.implementations.module.ModuleAbstract;
import eu.elnerex.mapi.hardware.interfaces.hardware.Hardware;

import java.util.EnumMap;
import java.util.Map;

public abstract class HardwareAbstract extends ModuleAbstract implements Hardware {

    /** Every module type, none present; subclasses mark what their device has. */
    @Override
    public Map<HardwareModuleType, Boolean> getDeviceInfo() {
        // An EnumMap iterates in declaration order, so callers always see BLUETOOTH first and
        // ETHERNET last.
        Map<HardwareModuleType, Boolean> deviceInfo = new EnumMap<>(HardwareModuleType.class);
        for (HardwareModuleType type : HardwareModuleType.values()) {
            deviceInfo.put(type, false);
        }
        return deviceInfo;
    }
}
