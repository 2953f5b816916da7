/*
 * Bundles the available languages, configurations keyed by integer and terminal configuration data
 * keyed by string, with Lombok-generated empty and all-args constructors, fluent getters and
 * setters, and toString.
 */
package eu.elnerex.mapi.core.api.response.result;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Accessors(fluent = true)
@ToString
public class ConfigData {
    private List<Locale> availableLanguages;
    private Map<Integer, String> configurations;
    private Map<String, String> terminalConfigurationData;
}
