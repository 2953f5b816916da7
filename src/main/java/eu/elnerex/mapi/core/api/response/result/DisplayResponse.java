package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.requests.ResultState;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Information about the success of the invocation and the name of the pressed button when showing a menu
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class DisplayResponse {

    /**
     * There are no setters, so this is only set through the builder or the all-args constructor.
     */
    private String name;

    /**
     * @return The success of the invocation
     */
    private ResultState result;

    /**
     * @return The name of the pressed button (can be null)
     */
    private String nameOfPressedButton;

}
