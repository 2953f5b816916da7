package eu.elnerex.mapi.opi.core.preAuthorisation;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * The reference of an open pre-authorisation inside PrivateData: returned by the terminal, sent
 * back with the financial advice that settles it.
 */
@Root(name = "PreAuthReference")
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
public class PreAuthReference {

    @Attribute(name = "Version", required = false)
    private String version;

    @Attribute(name = "AuthReference", required = false)
    private String authReference;
}
