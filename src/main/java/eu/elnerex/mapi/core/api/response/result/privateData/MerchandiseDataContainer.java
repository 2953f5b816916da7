package eu.elnerex.mapi.core.api.response.result.privateData;

import hidden.org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Opaque merchandise data, kept as text.
 */
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class MerchandiseDataContainer {
    @Text(required = false)
    private String data;
}
