package eu.elnerex.mapi.core.api.response.result.privateData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * One ProcessingUnit entry of the config data: the unit number and its capabilities text.
 */
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class ProcessingUnit {
    @Attribute(name = "PUNumber")
    private Integer id;

    @Text(required = false)
    private String capabilities;
}
