package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * One entry of the card circuit collection a terminal reports: the circuit, its display name and
 * the module that handles it.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class CardCircuits {
    private String cardCircuit;
    private String displayName;
    private String module;
}
