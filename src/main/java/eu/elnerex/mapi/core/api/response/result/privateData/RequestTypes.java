package eu.elnerex.mapi.core.api.response.result.privateData;

import org.simpleframework.xml.ElementList;

import java.util.List;

/**
 * The request types the terminal supports, as wire text.
 */
public class RequestTypes {
    @ElementList(entry = "RequestType", inline = true, required = false)
    private List<String> requestTypes;
}
