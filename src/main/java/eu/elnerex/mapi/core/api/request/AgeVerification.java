package eu.elnerex.mapi.core.api.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The age check asked for with a card read, e.g. value "16/18"; written as the AgeVerification
 * element of the PrivateData.
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class AgeVerification {
    @Text(required = false)
    private String value;

    @Attribute(name = "ExtendedVerification", required = false)
    private Boolean extendedVerification;
}
