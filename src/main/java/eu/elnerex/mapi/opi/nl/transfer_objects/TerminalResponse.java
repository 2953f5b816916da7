/*
 * Carries the TerminalID and STAN attributes of a Terminal element. The private no-argument
 * constructor serves XML binding, and the public two-argument constructor is how other code
 * creates one.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class TerminalResponse
{
    @XmlAttribute
    @Attribute(name = "TerminalID", required = false)
    private String terminalId;
    
    @XmlAttribute
    @Attribute(name = "STAN", required = false)
    private String stan;
    
    /**
     * Takes a value but ignores it, leaving both attributes null.
     */
    private TerminalResponse(final String value)
    {
    }
    
    public TerminalResponse(final String terminalId, final String stan)
    {
        this.terminalId = terminalId;
        this.stan = stan;
    }
    
    public String terminalId()
    {
        return terminalId;
    }
    
    public String stan()
    {
        return stan;
    }
    
}
