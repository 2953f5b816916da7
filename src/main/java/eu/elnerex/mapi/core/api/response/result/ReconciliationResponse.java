package eu.elnerex.mapi.core.api.response.result;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * The totals of a reconciliation, one entry per card circuit and payment type.
 */
@Builder
@Getter
@Accessors(fluent = true)
@ToString
public class ReconciliationResponse {
    private List<ReconciliationCardCircuitTotal> cardCircuitTotals;
}
