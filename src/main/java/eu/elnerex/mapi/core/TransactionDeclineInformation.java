package eu.elnerex.mapi.core;

import lombok.AllArgsConstructor;
import lombok.ToString;

/**
 * Why the host or the terminal declined a transaction, as given in the OPI Diagnosis element.
 */
@AllArgsConstructor
@ToString
public class TransactionDeclineInformation {
    private String module;
    private String hostDeclineReason;
    private String terminalDeclineReason;
}
