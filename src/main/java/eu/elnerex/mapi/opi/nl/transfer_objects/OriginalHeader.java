/*
 * Holds four optional XML attributes: a workstation ID, a request ID, a request type and an
 * overall result. Both Simple XML and JAXB annotations bind these attributes. The attributes are
 * kept as raw strings. Two getters convert the stored text to enum constants on each call, while
 * the two ID getters return the text unchanged. Instances are created either by the XML binders or
 * through the nested builder.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.RequestType;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

public class OriginalHeader {

    @Attribute(name = "WorkstationID", required = false)
    @XmlAttribute
    private String workstationId;

    @Attribute(name = "RequestID", required = false)
    @XmlAttribute
    private String requestId;

    @Attribute(name = "RequestType", required = false)
    @XmlAttribute
    private String requestType;

    @Attribute(name = "OverallResult", required = false)
    @XmlAttribute
    private String overallResult;

    public static OriginalHeaderBuilder builder() {
        return new OriginalHeaderBuilder();
    }

    /**
     * The binders need this no-argument constructor to create an empty instance before they fill
     * the fields by reflection.
     */
    private OriginalHeader() {}

    private OriginalHeader(String workstationId, String requestId, String requestType, String overallResult) {
        this.workstationId = workstationId;
        this.requestId = requestId;
        this.requestType = requestType;
        this.overallResult = overallResult;
    }

    public String workstationId() {
        return workstationId;
    }

    public String requestId() {
        return requestId;
    }

    public RequestType requestType() {
        // get() throws NoSuchElementException whenever findByValue returns an empty Optional, so
        // an absent or unrecognised RequestType attribute fails here rather than yielding null.
        return RequestType.findByValue(this.requestType).get();
    }

    public OverallResultType overallResult() {
        // OverallResultType.findByValue compares with equals, so a null or unknown attribute gives
        // an empty Optional and get() throws NoSuchElementException.
        return OverallResultType.findByValue(this.overallResult).get();
    }

    /**
     * Setters may be called in any order. Any field left unset stays null, which matches the
     * attributes being optional.
     */
    public static class OriginalHeaderBuilder {
        private String overallResult;
        private String requestId;
        private String requestType;
        private String workstationId;

        OriginalHeaderBuilder() {}

        public OriginalHeader build() {
            return new OriginalHeader(workstationId, requestId, requestType, overallResult);
        }

        public OriginalHeaderBuilder overallResult(final String overallResult) {
            this.overallResult = overallResult;
            return this;
        }

        public OriginalHeaderBuilder requestId(final String requestId) {
            this.requestId = requestId;
            return this;
        }

        public OriginalHeaderBuilder requestType(final String requestType) {
            this.requestType = requestType;
            return this;
        }

        public String toString() {
            return "OriginalHeader.OriginalHeaderBuilder(workstationId=" + this.workstationId + ", requestId=" + this.requestId + ", requestType=" + this.requestType + ", overallResult=" + this.overallResult + ")";
        }

        public OriginalHeaderBuilder workstationId(final String workstationId) {
            this.workstationId = workstationId;
            return this;
        }
    }
}
