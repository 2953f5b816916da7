package eu.elnerex.mapi.core.payment;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Represents the amount covered by a payment. Instances of this class are both equality comparable and hashcode stable, i.e.:
 * <p><ul>
 * <li>
 * two {@link Money} instances that represent the same amount and currency but are two different objects,
 * will be equal when compared with {@code equals}
 * </li>
 * <li>
 * two {@link Money} instances that represent the same amount and currency but are two different objects,
 * will have the same hashcode
 * </li>
 * </ul></p>
 */
public class Money {

    private final BigDecimal value;
    private final Currency currency;

    public BigDecimal value() {
        return value;
    }

    public Currency currency() {
        return currency;
    }

    public Money(BigDecimal value, Currency currency) {
        this.value = value;
        this.currency = currency;
    }

    /**
     * EUR factories always give scale 2, e.g. 5 becomes 5.00.
     */
    public static Money EUR(BigDecimal value) {
        return new Money(scalify(value), Currency.getInstance("EUR"));
    }

    public static Money EUR(int value) {
        return new Money(scalify(new BigDecimal(value)), Currency.getInstance("EUR"));
    }

    public static Money EUR(double value) {
        // The double is taken by its shortest decimal form, so 1.005 rounds half-up to 1.01.
        return new Money(scalify(BigDecimal.valueOf(value)), Currency.getInstance("EUR"));
    }

    /**
     * Force the BigDecimal to scale 2
     */
    private static BigDecimal scalify(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public static Money USD(BigDecimal value) {
        // Unlike EUR, the caller's scale is kept.
        return new Money(value, Currency.getInstance("USD"));
    }

    @Override
    public String toString() {
        return "Money{" +
            "value=" + value +
            ", currency=" + currency +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Money money = (Money) o;
        // Trailing zeros are stripped so that 10.00 equals 10, since BigDecimal.equals is
        // scale-sensitive.
        if (value != null ? money.value == null || !value.stripTrailingZeros().equals(money.value.stripTrailingZeros()) : money.value != null) return false;
        return currency != null ? currency.equals(money.currency) : money.currency == null;
    }

    @Override
    public int hashCode() {
        // Uses the same stripped value as equals, so equal instances hash alike.
        int result = value != null ? value.stripTrailingZeros().hashCode() : 0;
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        return result;
    }

    public BigDecimal getValue() {
        return value;
    }

    public Currency getCurrency() {
        return currency;
    }
}
