package eu.elnerex.mapi.core.api.response.result;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Versions of the terminal's ELME software, as the terminal's reply lists them.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class ElmeVersionInfo {
    private List<String> versions;
}
