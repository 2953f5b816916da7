/*
 * Kinds of hardware module that getDeviceInfo reports as present or absent.
 */
package eu.elnerex.mapi.hardware.implementations.hardware;

public enum HardwareModuleType {
    BLUETOOTH,
    CASH_BOX,
    CUSTOMER_DISPLAY,
    KEYBOARD,
    MAGSTRIPE,
    PRINTER,
    ETHERNET
}
