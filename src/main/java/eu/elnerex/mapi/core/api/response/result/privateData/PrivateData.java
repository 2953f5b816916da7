package eu.elnerex.mapi.core.api.response.result.privateData;

/**
 * Marker for the content of a request's PrivateData element.
 */
public interface PrivateData {
}
