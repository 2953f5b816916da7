/*
 * Read-only XML mapping of a pre-authorisation entry. The Simple XML and JAXB annotations bind the
 * optional PrivateData, Tender and Terminal child elements to fields, and the three accessors
 * return them as parsed, so each may be null when its element is absent.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name ="PreAuthorisationRecord")
public class PreAuthorisationRecord {
    
    @XmlElement
    @Element(name = "PrivateData", required = false)
    private PrivateData privateData;
    
    @XmlElement
    @Element(name = "Tender", required = false)
    private Tender tender;
    
    @XmlElement
    @Element(name = "Terminal", required = false)
    private TerminalResponse terminal;
    
    public TerminalResponse terminal()
    {
        return terminal;
    }
    
    public Tender tender()
    {
        return tender;
    }
    
    public PrivateData privateData()
    {
        return privateData;
    }
    
}
