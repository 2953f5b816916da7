package eu.elnerex.mapi.hardware.implementations.printer;

import eu.elnerex.mapi.hardware.interfaces.printer.EPaperCutMode;
import eu.elnerex.mapi.hardware.interfaces.printer.EPrinterStatus;

/** Translates between this SDK's printer types and the PAX printer's codes. */
public final class PaxPrinterUtil {

    private PaxPrinterUtil() {
    }

    /** PAX cut modes: 0 full, 1 partial. */
    public static int translatePaperCutMode(EPaperCutMode paperCutMode) {
        return paperCutMode == EPaperCutMode.Partial ? 1 : 0;
    }

    /** PAX printer status codes; the negative ones also arrive as their unsigned byte value. */
    public static EPrinterStatus translatePrinterStatus(int status) {
        switch (status) {
            case 0:
                return EPrinterStatus.Success;
            case 1:
                return EPrinterStatus.Busy;
            case 2:
                return EPrinterStatus.OutOfPaper;
            case 3:
                return EPrinterStatus.FormatError;
            case 4:
                return EPrinterStatus.Malfunction;
            case 8:
                return EPrinterStatus.Overheated;
            case 9:
                return EPrinterStatus.VoltageTooLow;
            case 240:
            case -16:
                return EPrinterStatus.Unfinished;
            case 252:
            case -4:
                return EPrinterStatus.NoFontLibrary;
            case 254:
            case -2:
                return EPrinterStatus.DataTooLong;
            default:
                return EPrinterStatus.Unknown;
        }
    }
}
