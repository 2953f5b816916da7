/*
 * Carries three settings, built through the Lombok Builder and read through fluent accessors such
 * as audioVolume(), which is null when the builder never set it.
 */
package eu.elnerex.mapi.core.terminal;

@lombok.ToString
@lombok.Data
@lombok.experimental.Accessors(fluent = true)
@lombok.Builder(builderClassName = "Builder")
public class EaaMode {
    private String startEaaMode;
    private String audioDevice;
    private Integer audioVolume;
}
