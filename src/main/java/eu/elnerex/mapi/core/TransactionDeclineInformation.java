package eu.elnerex.mapi.core;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Why the host or the terminal declined a transaction, as given in the OPI Diagnosis element.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class TransactionDeclineInformation {
    private String module;
    private String hostDeclineReason;
    private String terminalDeclineReason;
}
