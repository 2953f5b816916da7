package eu.elnerex.mapi.core.api.response.result.privateData;

import hidden.org.simpleframework.xml.ElementList;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * The request types the terminal supports, as wire text.
 */
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class RequestTypes {
    @ElementList(entry = "RequestType", inline = true, required = false)
    private List<String> requestTypes;
}
