package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;

/**
 * An amount with its ISO currency code. Always read and written through TotalAmountConverter, as
 * {@code <TotalAmount Currency="EUR">12.50</TotalAmount>}.
 */
@AllArgsConstructor
public class TotalAmount {
    private String currency;
    private BigDecimal amount;

    public String currency() {
        return currency;
    }

    public BigDecimal amount() {
        return amount;
    }
}
