/*
 * Names the three ticket kinds (customer receipt, merchant receipt and DCC offer), each with its
 * exact XML text; findByValue maps text back by exact, case-sensitive match and returns empty for
 * null or unknown text.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

public enum TicketType
{
    CUSTOMER_RECEIPT("CustomerReceipt"), MERCHANT_RECEIPT("MerchantReceipt"), DCC_OFFER("DccOffer");
    
    private String value;
    
    TicketType(String value)
    {
        this.value = value;
    }
    
    public String value()
    {
        return value;
    }
    
    public static Optional<TicketType> findByValue(String value) {
        for (TicketType ticketType : values()) {
            if (ticketType.value().equals(value)) {
                return Optional.of(ticketType);
            }
        }
        return Optional.empty();
    }
}
