package eu.elnerex.mapi.core;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Builder
@Getter
@Accessors(fluent = true)
@ToString
public class PaymentAuthenticationDetails {
    private String cardholderAuthentication;
    private String authorisationType;
}
