package eu.elnerex.mapi.core.api.response.result.privateData;

import org.simpleframework.xml.Text;

/**
 * Reference of a transaction made outside the terminal, kept as text.
 */
public class ExternalTransaction {
    @Text(required = false)
    private String reference;
}
