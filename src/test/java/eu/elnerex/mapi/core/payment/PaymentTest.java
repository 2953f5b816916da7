/*
 * Fixes the rule behind Payment.hasInvalidAmount. SALE, REFUND and ACTIVATE_RECHARGE_GIFT_CARD
 * need an amount above zero, while VOID and GIFT_CARD_BALANCE pass without any amount.
 */
package eu.elnerex.mapi.core.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class PaymentTest {

    @Test
    public void amountCarryingTypesNeedAPositiveAmount() {
        assertFalse(Payment.builder().type(Payment.Type.SALE).amount(Money.EUR(new BigDecimal("0.01"))).build().hasInvalidAmount());
        // Zero counts as invalid, so the bound is strict: 0.01 passes and 0 fails.
        assertTrue(Payment.builder().type(Payment.Type.SALE).amount(Money.EUR(0)).build().hasInvalidAmount());
        assertTrue(Payment.builder().type(Payment.Type.REFUND).amount(Money.EUR(-5)).build().hasInvalidAmount());
        // A type that carries an amount but is built with none is also invalid.
        assertTrue(Payment.builder().type(Payment.Type.ACTIVATE_RECHARGE_GIFT_CARD).build().hasInvalidAmount());
    }

    @Test
    public void typesSentWithoutAnAmountAreExempt() {
        assertFalse(Payment.builder().type(Payment.Type.VOID).build().hasInvalidAmount());
        assertFalse(Payment.builder().type(Payment.Type.GIFT_CARD_BALANCE).build().hasInvalidAmount());
    }
}
