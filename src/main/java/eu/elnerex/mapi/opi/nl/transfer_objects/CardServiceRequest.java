/*
 * The root CardServiceRequest message. It is a service request that adds an optional total amount
 * and a card circuit collection to the inherited POS and private data.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.nl.util.TotalAmountConverter;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@Root(name = "CardServiceRequest")
public class CardServiceRequest extends AbstractServiceRequest {

    /**
     * TotalAmountConverter writes and reads this element instead of Simple XML's default field
     * mapping.
     */
    @XmlElement
    @Element(name = "TotalAmount", required = false)
    @Convert(TotalAmountConverter.class)
    private TotalAmount totalAmount;

    /** Card circuits collection. */
    @XmlElement
    @Element(name = "CardCircuitCollection", required = false)
    private RequestCardCircuitCollection requestCardCircuitCollection;

    public TotalAmount totalAmount() {
        return totalAmount;
    }

    /**
     * The accessor name differs from the field: it returns requestCardCircuitCollection, which is
     * serialized as CardCircuitCollection.
     */
    public RequestCardCircuitCollection cardCircuitCollection() {
        return requestCardCircuitCollection;
    }
}
