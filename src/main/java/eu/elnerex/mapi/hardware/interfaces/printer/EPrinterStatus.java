/*
 * Printer outcomes in SDK terms; PaxPrinterUtil maps device codes here, and any unmatched code
 * becomes Unknown.
 */
package eu.elnerex.mapi.hardware.interfaces.printer;

public enum EPrinterStatus {
    Success,
    Busy,
    OutOfPaper,
    FormatError,
    Malfunction,
    Overheated,
    VoltageTooLow,
    Unfinished,
    NoFontLibrary,
    DataTooLong,
    Unknown
}
