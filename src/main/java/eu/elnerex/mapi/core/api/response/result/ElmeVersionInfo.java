package eu.elnerex.mapi.core.api.response.result;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Builder
@Getter
@Accessors(fluent = true)
@ToString
public class ElmeVersionInfo {
    private String elmeVersion;
    private String applicationVersion;
    private String operatingSystemVersion;
}
