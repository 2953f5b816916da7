/*
 * Carries a total amount, a reduced tax amount, a serial number and a prepaid card value, built
 * only through a generic builder because the constructor is protected. builder() returns a private
 * concrete builder, and the abstract builder's type parameters let request subclasses define their
 * own builders whose inherited setters still return the subclass builder type. The constructor
 * copies the four values straight from the builder's private fields, which it can reach because
 * both classes are nested in the same top-level class.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;

public class TerminalCommandRequest {

    private Money totalAmount;

    private Money reducedTaxAmount;

    private String serialNumber;

    private String prepaidCard;

    /**
     * Reads the builder at build time, so values set after build() do not reach this instance, and
     * unset ones arrive as null.
     */
    protected TerminalCommandRequest(TerminalCommandRequestBuilder<?, ?> builder) {
        this.totalAmount = builder.totalAmount;
        this.reducedTaxAmount = builder.reducedTaxAmount;
        this.serialNumber = builder.serialNumber;
        this.prepaidCard = builder.prepaidCard;
    }

    /**
     * The wildcards hide the private implementation type, but chained calls still compile because
     * each setter returns B, which here is the implementation itself.
     */
    public static TerminalCommandRequestBuilder<?, ?> builder() {
        return new TerminalCommandRequestBuilderImpl();
    }

    public Money totalAmount() {
        return this.totalAmount;
    }

    public Money reducedTaxAmount() {
        return this.reducedTaxAmount;
    }

    public String serialNumber() {
        return this.serialNumber;
    }

    public String prepaidCard() {
        return this.prepaidCard;
    }

    private static final class TerminalCommandRequestBuilderImpl extends TerminalCommandRequestBuilder<TerminalCommandRequest, TerminalCommandRequestBuilderImpl> {
        public TerminalCommandRequest build() {
            return new TerminalCommandRequest(this);
        }

        protected TerminalCommandRequestBuilderImpl self() {
            return this;
        }
    }

    public static abstract class TerminalCommandRequestBuilder<C extends TerminalCommandRequest, B extends TerminalCommandRequestBuilder<C, B>> {
        private String prepaidCard;
        private Money reducedTaxAmount;
        private String serialNumber;
        private Money totalAmount;

        public B prepaidCard(String prepaidCard) {
            this.prepaidCard = prepaidCard;
            return self();
        }

        public B reducedTaxAmount(Money reducedTaxAmount) {
            this.reducedTaxAmount = reducedTaxAmount;
            return self();
        }

        public B serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return self();
        }

        public String toString() {
            return "TerminalCommandRequest.TerminalCommandRequestBuilder(totalAmount=" + this.totalAmount + ", reducedTaxAmount=" + this.reducedTaxAmount + ", serialNumber=" + this.serialNumber + ", prepaidCard=" + this.prepaidCard + ")";
        }

        public B totalAmount(Money totalAmount) {
            this.totalAmount = totalAmount;
            return self();
        }

        public abstract C build();

        /**
         * Each concrete builder returns itself here. Setters return this result typed as B, so a
         * chain such as builder().serialNumber(s).totalAmount(m) keeps the most specific builder
         * type through to build().
         */
        protected abstract B self();
    }
}
