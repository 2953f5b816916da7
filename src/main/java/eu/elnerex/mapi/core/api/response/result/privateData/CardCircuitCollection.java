/*
 * Maps repeated CardCircuit elements, inline with no wrapper element, to a plain list of names.
 */
package eu.elnerex.mapi.core.api.response.result.privateData;

import org.simpleframework.xml.ElementList;

import java.util.List;

public class CardCircuitCollection {
    @ElementList(entry = "CardCircuit", inline = true, required = false)
    private List<String> cardCircuits;
}
