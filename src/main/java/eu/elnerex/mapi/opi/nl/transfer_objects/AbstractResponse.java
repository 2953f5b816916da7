/*
 * Adds the overall result and an optional diagnosis to the shared message attributes, and concrete
 * responses such as CardServiceResponse extend it.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public abstract class AbstractResponse extends AbstractMessage {

    @XmlAttribute
    @Attribute(name = "OverallResult")
    private String overallResult;

    @XmlElement
    @Element(name = "Diagnosis", required = false)
    private Diagnosis diagnosis;

    /**
     * Converts the required OverallResult attribute by looking it up in OverallResultType and
     * unwrapping the result with get(), with no fallback.
     */
    public OverallResultType overallResultType() {
        return OverallResultType.findByValue(overallResult).get();
    }

    public Diagnosis diagnosis() {
        return diagnosis;
    }
}
