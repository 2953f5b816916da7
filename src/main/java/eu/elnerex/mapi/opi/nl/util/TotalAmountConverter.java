/*
 * A Simple XML converter that reads and writes a TotalAmount, turning missing or blank parts into
 * null and leaving null parts out of the XML.
 */
package eu.elnerex.mapi.opi.nl.util;

import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

import java.math.BigDecimal;

/**
 * TotalAmount as {@code <TotalAmount Currency="EUR">12.50</TotalAmount>}: the currency as attribute,
 * the amount as plain decimal text. Other attributes are ignored on reading.
 */
public class TotalAmountConverter implements Converter<TotalAmount> {

    @Override
    public TotalAmount read(InputNode node) throws Exception {
        InputNode currency = node.getAttribute("Currency");
        String value = node.getValue();
        // Whitespace is trimmed, so " 12.50 " gives 12.50 and blank text gives null; non-numeric
        // text makes BigDecimal throw.
        return new TotalAmount(currency != null ? currency.getValue() : null,
                value != null && !value.trim().isEmpty() ? new BigDecimal(value.trim()) : null);
    }

    @Override
    public void write(OutputNode node, TotalAmount totalAmount) {
        if (totalAmount.currency() != null) {
            node.setAttribute("Currency", totalAmount.currency());
        }
        if (totalAmount.amount() != null) {
            // toPlainString avoids exponent form, so 1E+3 is written as 1000.
            node.setValue(totalAmount.amount().toPlainString());
        }
    }
}
