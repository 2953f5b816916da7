package eu.elnerex.mapi.core.api.response.result.privateData;

import org.simpleframework.xml.Text;

/**
 * Opaque merchandise data, kept as text.
 */
public class MerchandiseDataContainer {
    @Text(required = false)
    private String data;
}
