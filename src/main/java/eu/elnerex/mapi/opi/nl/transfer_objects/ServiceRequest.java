/*
 * XML ServiceRequest message that extends the shared request base with optional Target, Event,
 * Flexo, Window and Tunnel children, with Lombok supplying the super-builder, both constructors
 * and fluent getters. The raw Target string is turned into a TargetType by targetType.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.request.Flexo;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(fluent = true)
@XmlRootElement
@Root(name = "ServiceRequest")
public class ServiceRequest extends AbstractServiceRequest {
    
    @XmlElement
    @Element(name = "Target", required = false)
    @Getter
    private String target;
    
    @XmlElement
    @Element(name = "Event", required = false)
    @Getter
    protected Event event;
    
    @XmlElement
    @Element(name = "Flexo", required = false)
    @Getter
    private Flexo flexo;

    /** Online agent: the screen to show, or the command for the card in the reader. */
    @XmlElement
    @Element(name = "Window", required = false)
    @Getter
    private Window window;

    @XmlElement
    @Element(name = "Tunnel", required = false)
    @Getter
    private Tunnel tunnel;
    
    /**
     * Matches the exact, case-sensitive text, so "Local" gives LOCAL; any other value, including a
     * missing Target, leaves the Optional empty and get() throws NoSuchElementException.
     */
    public TargetType targetType()
    {
        return TargetType.findByValue(target).get();
    }
}
