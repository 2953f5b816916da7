/*
 * Holds a payment total for XML: the amount is the element's text, and currency, original amount,
 * card circuit, payment type and number of payments are optional attributes. Instances come from
 * the builder, from the six-argument constructor, or from the no-argument constructor followed by
 * the fluent setters. Values are read back through accessor methods named after the fields.
 * ServiceRequest.onlineAgent, for one, builds it with only amount and currency set, leaving the
 * other four null.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.payment.CardCircuit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import java.math.BigDecimal;

public class TotalAmount {
    /**
     * The amount is written as the element's text content rather than as an attribute; all six
     * values are optional, so any may be null.
     */
    @Text(required = false)
    private BigDecimal amount;
    @Attribute(name = "Currency", required = false)
    private String currency;
    @Attribute(name = "OriginalAmount", required = false)
    private BigDecimal originalAmount;
    @Attribute(name = "CardCircuit", required = false)
    private CardCircuit cardCircuit;
    @Attribute(name = "PaymentType", required = false)
    private String paymentType;
    @Attribute(name = "NumberPayments", required = false)
    private Integer numberPayments;
    
    /**
     * These fluent setters change this instance in place and return it for chaining, unlike the
     * builder, which creates a new object on build().
     */
    public TotalAmount amount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }
    
    public TotalAmount cardCircuit(CardCircuit cardCircuit) {
        this.cardCircuit = cardCircuit;
        return this;
    }
    
    public TotalAmount currency(String currency) {
        this.currency = currency;
        return this;
    }
    
    public TotalAmount numberPayments(Integer numberPayments) {
        this.numberPayments = numberPayments;
        return this;
    }
    
    public TotalAmount originalAmount(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
        return this;
    }
    
    public TotalAmount paymentType(String paymentType) {
        this.paymentType = paymentType;
        return this;
    }
    
    /**
     * Reads values through the accessor methods rather than the fields; a null value prints as
     * null.
     */
    public String toString() {
        return "TotalAmount(amount=" + amount() + ", currency=" + currency() + ", originalAmount=" + originalAmount() + ", cardCircuit=" + cardCircuit() + ", paymentType=" + paymentType() + ", numberPayments=" + numberPayments() + ")";
    }
    
    public static TotalAmountBuilder builder() {
        return new TotalAmountBuilder();
    }
    
    /**
     * Its constructor is package-private, so outside this package a builder is only reachable
     * through TotalAmount.builder(). Each setter returns the same builder, and values never set
     * stay null.
     */
    public static class TotalAmountBuilder {
        private BigDecimal amount;
        private CardCircuit cardCircuit;
        private String currency;
        private Integer numberPayments;
        private BigDecimal originalAmount;
        private String paymentType;
        
        TotalAmountBuilder() {
        }
        
        public TotalAmountBuilder amount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }
        
        public TotalAmount build() {
            // Passes values in the constructor's parameter order, which differs from the builder's
            // field order. Keep the two matched when either list changes: amount and
            // originalAmount share a type, as do currency and paymentType, so a swap would still
            // compile.
            return new TotalAmount(this.amount, this.currency, this.originalAmount, this.cardCircuit, this.paymentType, this.numberPayments);
        }
        
        public TotalAmountBuilder cardCircuit(CardCircuit cardCircuit) {
            this.cardCircuit = cardCircuit;
            return this;
        }
        
        public TotalAmountBuilder currency(String currency) {
            this.currency = currency;
            return this;
        }
        
        public TotalAmountBuilder numberPayments(Integer numberPayments) {
            this.numberPayments = numberPayments;
            return this;
        }
        
        public TotalAmountBuilder originalAmount(BigDecimal originalAmount) {
            this.originalAmount = originalAmount;
            return this;
        }
        
        public TotalAmountBuilder paymentType(String paymentType) {
            this.paymentType = paymentType;
            return this;
        }
        
        public String toString() {
            return "TotalAmount.TotalAmountBuilder(amount=" + this.amount + ", currency=" + this.currency + ", originalAmount=" + this.originalAmount + ", cardCircuit=" + this.cardCircuit + ", paymentType=" + this.paymentType + ", numberPayments=" + this.numberPayments + ")";
        }
    }
    
    /**
     * No values are checked; null is accepted for every parameter.
     */
    public TotalAmount(BigDecimal amount, String currency, BigDecimal originalAmount, CardCircuit cardCircuit, String paymentType, Integer numberPayments) {
        this.amount = amount;
        this.currency = currency;
        this.originalAmount = originalAmount;
        this.cardCircuit = cardCircuit;
        this.paymentType = paymentType;
        this.numberPayments = numberPayments;
    }
    
    /**
     * Creates an instance with every field null, to be filled by the fluent setters.
     */
    public TotalAmount() {
    }
    
    public BigDecimal amount() {
        return this.amount;
    }
    
    public String currency() {
        return this.currency;
    }
    
    public BigDecimal originalAmount() {
        return this.originalAmount;
    }
    
    public CardCircuit cardCircuit() {
        return this.cardCircuit;
    }
    
    public String paymentType() {
        return this.paymentType;
    }
    
    public Integer numberPayments() {
        return this.numberPayments;
    }
}
