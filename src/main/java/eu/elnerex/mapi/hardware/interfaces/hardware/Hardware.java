package eu.elnerex.mapi.hardware.interfaces.hardware;

import eu.elnerex.mapi.hardware.implementations.hardware.HardwareModuleType;
import eu.elnerex.mapi.hardware.interfaces.module.Module;

import java.util.Map;

/**
 * Facts about the device. The queries may only be made after initialize().
 */
public interface Hardware extends Module {
    String getDeviceName();

    Boolean commPortSupported();

    /** Whether the device has each kind of hardware module. */
    Map<HardwareModuleType, Boolean> getDeviceInfo();
}
