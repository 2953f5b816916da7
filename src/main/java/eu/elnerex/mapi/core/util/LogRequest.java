package eu.elnerex.mapi.core.util;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * One structured log entry. The snake_case names are the JSON keys ElkLogger writes.
 */
@Builder
@Getter
@Accessors(fluent = true)
@ToString
public class LogRequest {
    private LogType type;
    private String protocol;
    private String terminal_action_type;
    private LogStatus terminal_action_status;
    private String terminal_action_result;
    private String transaction_type;
    private LogStatus transaction_status;
    private String transaction_result;
}
