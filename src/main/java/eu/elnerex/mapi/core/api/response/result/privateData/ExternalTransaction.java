package eu.elnerex.mapi.core.api.response.result.privateData;

import hidden.org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Reference of a transaction made outside the terminal, kept as text.
 */
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class ExternalTransaction {
    @Text(required = false)
    private String reference;
}
