package eu.elnerex.mapi.opi.nl.property_resolver;

/**
 * A chain of getters, e.g. () -> response.tender().authorisationResponse().requestMerchantSignature().
 */
@FunctionalInterface
public interface PropertyExpression<T> {
    T execute();
}
