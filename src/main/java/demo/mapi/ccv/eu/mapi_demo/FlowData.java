/*
 * Declares the values a flow reads: identifiers, an amount that may be absent, and two ports.
 */
package demo.mapi.ccv.eu.mapi_demo;

import eu.elnerex.mapi.core.payment.Money;

public interface FlowData {
    String getTransactionId();

    String getReceiptNumber();

    Integer getReferenceNumber();

    Money getAmount();

    boolean hasAmount();

    int getCompatibilityPort();

    int getPort();
}
