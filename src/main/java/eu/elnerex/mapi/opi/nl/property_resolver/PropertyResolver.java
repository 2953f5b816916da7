package eu.elnerex.mapi.opi.nl.property_resolver;

import java.util.Optional;

public final class PropertyResolver {

    private PropertyResolver() {
    }

    /**
     * The value of the chain, or empty when the value or any link on the way is null.
     */
    public static <T> Optional<T> resolve(PropertyExpression<T> expression) {
        try {
            return Optional.ofNullable(expression.execute());
        } catch (NullPointerException nullLink) {
            return Optional.empty();
        }
    }
}
