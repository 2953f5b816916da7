package eu.elnerex.mapi.core.api.response.result.privateData;

import hidden.org.simpleframework.xml.ElementList;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class CardCircuitCollection {
    @ElementList(entry = "CardCircuit", inline = true, required = false)
    private List<String> cardCircuits;
}
