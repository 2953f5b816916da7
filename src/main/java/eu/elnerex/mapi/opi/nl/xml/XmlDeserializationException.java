/*
 * Unchecked exception that wraps the cause when XML cannot be parsed into an object.
 */
package eu.elnerex.mapi.opi.nl.xml;

public class XmlDeserializationException extends RuntimeException {
    public XmlDeserializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
