package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.ElementList;

import java.util.List;

import lombok.AllArgsConstructor;

/**
 * The card circuits a payment may use, written as CardCircuit elements directly under
 * CardCircuitCollection.
 */
@AllArgsConstructor
public class RequestCardCircuitCollection {

    @XmlElement
    @ElementList(entry = "CardCircuit", inline = true, required = false)
    private List<String> cardCircuits;
}
