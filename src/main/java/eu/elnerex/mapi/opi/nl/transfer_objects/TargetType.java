/*
 * Lists the two target values a service request may carry, each paired with its exact XML text.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

public enum TargetType
{
    LOCAL("Local"), EXTERN("Extern");
    
    private String value;
    
    TargetType(String value)
    {
        this.value = value;
    }
    
    public String value()
    {
        return value;
    }
    
    public static Optional<TargetType> findByValue(String value) {
        for (TargetType targetType : values()) {
            // Calling equals on the constant's text makes a null argument return empty rather than
            // throw.
            if (targetType.value().equals(value)) {
                return Optional.of(targetType);
            }
        }
        return Optional.empty();
    }
}
