/*
 * Describes a terminal's setup and current condition: hardware and serial number, configuration
 * name and version, state, pending action, status of each card reader, local printer status and a
 * full report. Lombok's fluent @Setter makes setters named like the fields that return this, so
 * each hand-written no-argument reader below shares its name with a one-argument setter.
 */
package eu.elnerex.mapi.core.api.response.result;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Setter
@Accessors(fluent = true)
@ToString
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class TerminalConfiguration {
    private String hardware;
    private String serialNumber;
    private String configurationName;
    private String configurationVersion;
    private TerminalState terminalState;
    private TerminalAction terminalAction;
    private ReaderStatus iccReaderStatus;
    private ReaderStatus magstripeReaderStatus;
    private ReaderStatus ctlsReaderStatus;
    /**
     * Uses the PrinterStatusType constants, which map to and from the printer's status text.
     */
    private PrinterStatusType localPrinterStatus;
    private FullReport fullReport;

    public String hardware() {
        return hardware;
    }

    public String serialNumber() {
        return serialNumber;
    }

    public String configurationName() {
        return configurationName;
    }

    public String configurationVersion() {
        return configurationVersion;
    }

    public TerminalState terminalState() {
        return terminalState;
    }

    public TerminalAction terminalAction() {
        return terminalAction;
    }

    public ReaderStatus iccReaderStatus() {
        return iccReaderStatus;
    }

    public ReaderStatus magstripeReaderStatus() {
        return magstripeReaderStatus;
    }

    public ReaderStatus ctlsReaderStatus() {
        return ctlsReaderStatus;
    }

    public PrinterStatusType localPrinterStatus() {
        return localPrinterStatus;
    }

    public FullReport fullReport() {
        return fullReport;
    }
}
