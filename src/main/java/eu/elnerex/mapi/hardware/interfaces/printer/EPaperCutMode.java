/*
 * Paper cut kinds; PaxPrinterUtil sends Full as 0 and Partial as 1.
 */
package eu.elnerex.mapi.hardware.interfaces.printer;

public enum EPaperCutMode {
    Full,
    Partial
}
