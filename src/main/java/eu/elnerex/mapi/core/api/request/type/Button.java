/*
 * Carries a button's name, its KeyBeep and a value, built through the Lombok builder and read
 * through fluent getters.
 */
package eu.elnerex.mapi.core.api.request.type;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@Accessors(fluent = true)
public class Button {
    private String name;
    private KeyBeep keyBeep;
    private String value;
}
