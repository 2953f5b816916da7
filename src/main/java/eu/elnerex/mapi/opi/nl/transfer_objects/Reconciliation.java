/*
 * Carries shift reconciliation data as XML: the shift date and number, a status, the clerk, the
 * first and last transaction dates as plain strings, and a list of per-circuit totals. Lombok
 * generates no-argument and all-argument constructors plus fluent getters and setters named after
 * the fields, such as shiftNumber() and shiftNumber(String).
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

@NoArgsConstructor
@AllArgsConstructor
@Accessors(fluent = true)
@Getter
@Setter
public class Reconciliation
{
    @XmlElement
    @Element(name = "DateOfShift", required = false)
    private String dateOfShift;
    
    @XmlElement
    @Element(name = "ShiftNumber", required = false)
    private String shiftNumber;
    
    @XmlElement
    @Element(name = "Status", required = false)
    private String  status;
    
    @XmlElement
    @Element(name = "ClerkID", required = false)
    private String  clerkID;
    
    @XmlElement
    @Element(name = "FirstTransactionDate", required = false)
    private String  firstTransactionDate;
    
    @XmlElement
    @Element(name = "LastTransactionDate", required = false)
    private String  lastTransactionDate;
    
    /**
     * Not inline, so the entries sit inside a CircuitTotals wrapper element.
     */
    @XmlElement
    @ElementList(name = "CircuitTotals", required = false)
    private List<CircuitTotal> circuitTotals;
    
}
