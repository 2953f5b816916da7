package eu.elnerex.mapi.opi.nl.domain;

import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * The card of a payment as the terminal reports it: circuit and masked PAN.
 */
@Builder
@Getter
@Accessors(fluent = true)
public class PaymentCard {
    private String cardCircuit;
    private String pan;
}
