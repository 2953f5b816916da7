package eu.elnerex.mapi.core.api.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Builder
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class TerminalLocalNetworkSettings {
    private Boolean dhcp;
    private String ipAddress;
    private String subnetMask;
    private String gateway;
}
