package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * An input command of the terminal, e.g. "GetAmount" or "GetConfirmation", with its limits.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class CommandRequest {
    private Integer minLength;
    private Integer maxLength;
    private Integer timeOut;
    private String unpredictableNumber;
    private String command;
}
