/*
 * Carries an e-receipt URL, its URL status and an expiration date kept as a string, with fluent
 * getters, a builder and toString from Lombok.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.payment.eReceipt.EReceiptUrlStatus;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@Builder
@ToString
public class EReceiptRequest {

    private String url;
    private EReceiptUrlStatus status;
    private String expirationDate;

}
