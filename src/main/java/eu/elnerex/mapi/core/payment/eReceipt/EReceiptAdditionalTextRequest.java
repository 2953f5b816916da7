package eu.elnerex.mapi.core.payment.eReceipt;

import eu.elnerex.mapi.core.api.response.result.DeviceTarget;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Additional text for the e-receipt of a payment: where it goes (device target and its version),
 * its type, the processing step it belongs to, and the texts themselves.
 */
@AllArgsConstructor
@Builder
@Getter
@Accessors(fluent = true)
@ToString
public class EReceiptAdditionalTextRequest {
    private DeviceTarget deviceTarget;
    private String deviceTargetVersion;
    private String type;
    private String processingStep;
    private List<Text> texts;

    /**
     * One text line with its own optional type.
     */
    @AllArgsConstructor
    @Getter
    @Accessors(fluent = true)
    @ToString
    public static class Text {
        private String text;
        private String type;
    }
}
