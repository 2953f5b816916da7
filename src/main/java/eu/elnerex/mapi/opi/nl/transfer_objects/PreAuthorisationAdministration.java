/*
 * Wraps a list of pre-authorisation records read from or written to XML as repeated
 * PreAuthorisationRecord elements.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.ElementList;

import java.util.List;

public class PreAuthorisationAdministration {

    @ElementList(inline = true, name = "PreAuthorisationRecord", required = false)
    @XmlElement
    private List<PreAuthorisationRecord> preAuthorisationRecords;

    /**
     * Returns the bound list itself, not a copy, so changes made by a caller reach this object.
     */
    public List<PreAuthorisationRecord> preAuthorisationRecords() {
        return preAuthorisationRecords;
    }
}
