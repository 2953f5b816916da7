/*
 * The module kinds that ModuleManager asks its factory for. An absent module comes back as null.
 */
package eu.elnerex.mapi.hardware.implementations;

public enum ModuleType {
    HARDWARE,
    SERIAL,
    PRINTER,
    KEYBOARD,
    BARCODE_SCANNER,
    CAMERA,
    TWOSTEP
}
