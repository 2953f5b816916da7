/*
 * A total for one card circuit, with acquirer, card circuit and payment count attributes and a
 * TotalAmount child that TotalAmountConverter reads.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.nl.util.TotalAmountConverter;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

public class CircuitTotal {

    @XmlAttribute
    @Attribute(name = "Acquirer", required = false)
    private String acquirer;

    @XmlAttribute
    @Attribute(name = "CardCircuit", required = false)
    private String cardCircuit;

    /**
     * Kept as a String, so the mapping does not parse or check the count as a number.
     */
    @XmlAttribute
    @Attribute(name = "NumberOfPayments", required = false)
    private String numberOfPayments;

    @XmlElement
    @Element(name = "TotalAmount", required = false)
    @Convert(TotalAmountConverter.class)
    private TotalAmount totalAmount;

    public String cardCircuit() {
        return cardCircuit;
    }

    public String numberOfPayments() {
        return numberOfPayments;
    }

    public String acquirer() {
        return acquirer;
    }

    public TotalAmount totalAmount() {
        return totalAmount;
    }
}
