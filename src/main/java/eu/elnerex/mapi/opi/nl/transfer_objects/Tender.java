/*
 * Holds the tender part of a payment message: language code, total amount, authorisation details
 * and the host and POS correlation IDs, all optional in XML. Both constructors are private, so
 * code builds instances through TenderBuilder while the XML binders fill the fields directly. The
 * total amount is read and written through TotalAmountConverter. authorisationResponse turns the
 * nested Authorisation into a core payment AuthorisationResponse.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.opi.core.Authorisation;
import eu.elnerex.mapi.opi.nl.util.TotalAmountConverter;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Tender
{
    @XmlAttribute
    @Attribute(name = "LanguageCode", required = false)
    private String languageCode;
    
    /**
     * Simple XML hands this element to TotalAmountConverter when the serializer uses an
     * annotation-aware strategy.
     */
    @XmlElement
    @Element(name = "TotalAmount", required = false)
    @Convert(TotalAmountConverter.class)
    private TotalAmount totalAmount;
    
    @XmlElement
    @Element(name = "Authorisation", required = false)
    private Authorisation authorisation;
    
    @XmlElement
    @Element(name = "HostCorrelationID", required = false)
    private String hostCorrelationID;
    
    @XmlElement
    @Element(name = "POSCorrelationID", required = false)
    private String posCorrelationID;
    
    public String languageCode()
    {
        return languageCode;
    }
    
    public TotalAmount totalAmount()
    {
        return totalAmount;
    }
    
    /**
     * Copies the fourteen authorisation values, from timestamp through cardToken, into a new core
     * AuthorisationResponse in the order of that constructor's parameters. Returns null when no
     * Authorisation element was present, so callers must check for null. Each call builds a fresh
     * object.
     */
    public AuthorisationResponse authorisationResponse()
    {
        return authorisation != null ? new AuthorisationResponse(
                authorisation.timestamp(),
                authorisation.approvalCode(),
                authorisation.maskedCardNumber(),
                authorisation.acquirerBatch(),
                authorisation.cardCircuit(),
                authorisation.receiptCopies(),
                authorisation.requestCustomerSignature(),
                authorisation.requestMerchantSignature(),
                authorisation.requestCustomerIdentification(),
                authorisation.suppressPrintVat(),
                authorisation.suppressPrintAmount(),
                authorisation.trxReferenceNumber(),
                authorisation.token(),
                authorisation.cardToken()
        ) : null;
        
    }
    
    public String hostCorrelationID()
    {
        return hostCorrelationID;
    }
    
    public String posCorrelationID()
    {
        return posCorrelationID;
    }
    
    public static TenderBuilder builder()
    {
        return new TenderBuilder();
    }
    
    /**
     * Hand-written builder: each setter stores one value and returns the builder for chaining, and
     * build passes the five values to the private all-argument constructor. Unset values stay
     * null, and the builder can be reused because build does not reset it.
     */
    public static class TenderBuilder
    {
        
        private String languageCode;
        
        private TotalAmount totalAmount;
        
        private Authorisation authorisation;
        
        private String hostCorrelationID;
        
        private String posCorrelationID;
        
        TenderBuilder()
        {
        }
        
        
        public TenderBuilder languageCode(String languageCode)
        {
            this.languageCode = languageCode;
            return this;
        }
        
        public TenderBuilder totalAmount(TotalAmount totalAmount)
        {
            this.totalAmount = totalAmount;
            return this;
        }
        
        public TenderBuilder authorisation(Authorisation authorisation)
        {
            this.authorisation = authorisation;
            return this;
        }
        
        public TenderBuilder hostCorrelationID(String hostCorrelationID)
        {
            this.hostCorrelationID = hostCorrelationID;
            return this;
        }
        
        public TenderBuilder posCorrelationID(String posCorrelationID)
        {
            this.posCorrelationID = posCorrelationID;
            return this;
        }
        
        public Tender build()
        {
            // The argument order must match the field declaration order, because the Lombok
            // all-args constructor takes its parameters in that order: languageCode, totalAmount,
            // authorisation, hostCorrelationID, posCorrelationID.
            return new Tender(languageCode, totalAmount, authorisation, hostCorrelationID, posCorrelationID);
        }
        
        /**
         * Lists the builder's pending values; authorisation and totalAmount print through their
         * own toString.
         */
        @Override
        public String toString()
        {
            return "Tender.TenderBuilder(languageCode=" + this.languageCode + ", totalAmount=" + this.totalAmount
                    + ", authorisation=" + this.authorisation + ", hostCorrelationID=" + this.hostCorrelationID
                    + ", posCorrelationID=" + this.posCorrelationID + ")";
        }
    }
}
