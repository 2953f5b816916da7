/*
 * Holds one token entry as three XML attributes, TokenPurpose, Token and SecretID, mapped for both
 * JAXB and Simple XML. The purpose is kept as its raw String and turned into a TokenPurpose only
 * when it is read, so the builder or a parsed document can carry any text there.
 */
package eu.elnerex.mapi.core.api.request;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

public class TokenItem {

    @XmlAttribute
    @Attribute(name = "TokenPurpose", required = false)
    private String tokenPurpose;

    @XmlAttribute
    @Attribute(name = "Token", required = false)
    private String token;

    @XmlAttribute
    @Attribute(name = "SecretID", required = false)
    private String secretID;

 
    public static TokenItemBuilder builder() {
	return new TokenItemBuilder();
    }

    /**
     * This constructor is private and not called inside this class; it gives reflective code a
     * zero-argument way to create an instance.
     */
    private TokenItem() {

    }

    private TokenItem(String tokenPurpose, String token, String secretID) {
	this.tokenPurpose = tokenPurpose;
	this.token = token;
	this.secretID = secretID;
    }

    public String token() {
	return token;
    }

    public String secretID() {
	return secretID;
    }

    /**
     * Converts the stored String on every call through TokenPurpose.byValue, and the handling of
     * null or unknown text is defined there rather than here.
     */
    public TokenPurpose tokenPurpose() {
	return TokenPurpose.byValue(tokenPurpose);
    }

    public static class TokenItemBuilder {
	private String secretID;

	private String token;

	private String tokenPurpose;

	TokenItemBuilder() {
	}

	public TokenItem build() {
	    return new TokenItem(tokenPurpose, token, secretID);
	}

	public TokenItemBuilder secretID(String secretID) {
	    this.secretID = secretID;
	    return this;
	}

	public String toString() {
	    return "TokenItem.TokenItemBuilder(tokenPurpose=" + tokenPurpose + ", token=" + token + ", secretID="
		    + secretID + ")";
	}

	public TokenItemBuilder token(String token) {
	    this.token = token;
	    return this;
	}

	public TokenItemBuilder tokenPurpose(String tokenPurpose) {
	    this.tokenPurpose = tokenPurpose;
	    return this;
	}
    }
}
