/*
 * Carries a terminal's status report: identification, configuration name and version, reader
 * statuses, local printer status, a full report, and the terminal's state and sub-state. All of
 * these are optional XML elements. The terminal state and sub-state are kept as raw text and
 * converted on each call to the getters. Instances come either from XML binding or from the nested
 * Builder. The Builder writes straight into one private instance and gives up that instance when
 * build is called.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.response.result.FullReport;
import eu.elnerex.mapi.core.api.response.result.TerminalAction;
import eu.elnerex.mapi.core.api.response.result.TerminalState;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.Arrays;
import java.util.List;

public class OverallStatus {

    @Element(name = "Identification", required = false)
    @XmlElement
    private Identification identification;

    @Element(name = "ConfigurationName", required = false)
    @XmlElement
    private String configurationName;

    @Element(name = "ConfigurationVersion", required = false)
    @XmlElement
    private String configurationVersion;

    /**
     * With inline set, each ReaderStatus element sits directly inside this element, with no
     * wrapping list.
     */
    @ElementList(inline = true, name = "ReaderStatus", required = false)
    @XmlElement
    private List<ReaderStatus> readerStatusList;

    @Element(name = "LocalPrinterStatus", required = false)
    @XmlElement
    private String localPrinterStatus;

    @Element(name = "FullReport", required = false)
    @XmlElement
    private FullReport fullReport;

    /**
     * The XML element is named TerminalStatus, but the field and getter are named terminalState.
     * The text is converted by TerminalState.findByValue.
     */
    @Element(name = "TerminalStatus", required = false)
    @XmlElement
    private String terminalState;

    /**
     * The XML element is named TerminalSubStatus, but the field and getter are named
     * terminalAction.
     */
    @Element(name = "TerminalSubStatus", required = false)
    @XmlElement
    private String terminalAction;

    public Identification identification() {
        return identification;
    }

    public String configurationName() {
        return configurationName;
    }

    public String configurationVersion() {
        return configurationVersion;
    }

    public List<ReaderStatus> readerStatusList() {
        // Returns the stored list itself, not a copy. When it comes from the Builder it is
        // fixed-size, so add and remove throw UnsupportedOperationException.
        return readerStatusList;
    }

    public String localPrinterStatus() {
        return localPrinterStatus;
    }

    public FullReport fullReport() {
        return fullReport;
    }

    public TerminalState terminalState() {
        // Each call converts the stored text through TerminalState.findByValue, which returns a
        // TerminalState directly rather than an Optional.
        return TerminalState.findByValue(this.terminalState);
    }

    public TerminalAction terminalAction() {
        return TerminalAction.findByValue(this.terminalAction);
    }

    /**
     * Setters write directly into the one OverallStatus being built. No copy is made, and later
     * setter calls overwrite earlier values.
     */
    public static class Builder {
        private OverallStatus underConstruction = new OverallStatus();

        public Builder identification(Identification identification) {
            underConstruction.identification = identification;
            return this;
        }

        public Builder configurationName(String configurationName) {
            underConstruction.configurationName = configurationName;
            return this;
        }

        public Builder configurationVersion(String configurationVersion) {
            underConstruction.configurationVersion = configurationVersion;
            return this;
        }

        public Builder localPrinterStatus(String localPrinterStatus) {
            underConstruction.localPrinterStatus = localPrinterStatus;
            return this;
        }

        public Builder terminalState(String terminalState) {
            underConstruction.terminalState = terminalState;
            return this;
        }

        public Builder terminalAction(String terminalAction) {
            underConstruction.terminalAction = terminalAction;
            return this;
        }

        public Builder readerStatusList(ReaderStatus... readerStatuses) {
            // Arrays.asList wraps the varargs array. Calling with no arguments stores an empty
            // list rather than null.
            underConstruction.readerStatusList = Arrays.asList(readerStatuses);
            return this;
        }

        public Builder fullReport(FullReport fullReport) {
            underConstruction.fullReport = fullReport;
            return this;
        }

        /**
         * Hands the instance over and clears the builder's reference, so each Builder produces
         * only one object. A second build returns null, and any setter called after build throws
         * NullPointerException.
         */
        public OverallStatus build() {
            OverallStatus underConstruction = this.underConstruction;
            this.underConstruction = null;
            return underConstruction;
        }

    }
}
