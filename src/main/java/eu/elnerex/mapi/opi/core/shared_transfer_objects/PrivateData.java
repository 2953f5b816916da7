/*
 * Models the PrivateData element of OPI-NL messages, mapped to and from XML by its Simple XML
 * annotations; every element is optional and a null field is not written. Lombok generates the
 * builder, and the nested builder class adds conversions from the core request types: e-receipt
 * texts, display texts keyed by window description, and a minimum delivery amount. Reads go only
 * through the two explicit methods, tokenItem and preAuthReferenceRequest, and only audioDevice
 * and audioVolume have fluent setters.
 */
package eu.elnerex.mapi.opi.core.shared_transfer_objects;

import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.payment.GermanEichrecht;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;
import eu.elnerex.mapi.core.terminal.TerminalDisplayTextWindow;
import eu.elnerex.mapi.opi.core.preAuthorisation.PreAuthReference;
import eu.elnerex.mapi.opi.nl.transfer_objects.AdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptAdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptDeviceTarget;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;
import eu.elnerex.mapi.opi.nl.util.TotalAmountConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The PrivateData extension of the OPI-NL requests and responses (XML through SimpleXmlMapper).
 */
@lombok.NoArgsConstructor
@lombok.AllArgsConstructor
@lombok.Builder
@lombok.experimental.Accessors(fluent = true)
@Root(name = "PrivateData")
public class PrivateData {

    @Element(name = "Environment", required = false)
    private String environment;

    @Element(name = "PreAuthReference", required = false)
    private PreAuthReference preAuthReference;

    /**
     * inline = true writes each EReceiptAdditionalText element directly under PrivateData, with no
     * wrapping list element.
     */
    @ElementList(entry = "EReceiptAdditionalText", inline = true, required = false)
    private List<EReceiptAdditionalText> eReceiptAdditionalTexts;

    @Element(name = "GermanEichrecht", required = false)
    private GermanEichrecht germanEichrecht;

    @Element(name = "ReasonCode", required = false)
    private String reasonCode;

    @Element(name = "TokenItem", required = false)
    private TokenItem tokenItem;

    /**
     * Keyed by the window's description, e.g. ScreenWaitForCard.
     */
    @ElementMap(name = "TerminalDisplayText", entry = "DisplayText", key = "Window", attribute = true, required = false)
    private HashMap<String, String> terminalDisplayTexts;

    @Element(name = "Silent", required = false)
    private String silent;

    /**
     * Written and read through TotalAmountConverter instead of Simple XML's default field mapping.
     */
    @Element(name = "MinimumDeliveryAmount", required = false)
    @Convert(TotalAmountConverter.class)
    private TotalAmount minimumDeliveryAmount;

    @lombok.Setter
    @Element(name = "AudioDevice", required = false)
    private String audioDevice;

    @lombok.Setter
    @Element(name = "AudioVolume", required = false)
    private Integer audioVolume;

    // EaaModeMapper passes null, which the builder keeps as "not sent"; unset it is sent as true.
    @lombok.Builder.Default
    @Element(name = "SendTimedOutForUncertainResult", required = false)
    private Boolean sendTimedOutForUncertainResult = true;

    public TokenItem tokenItem() {
        return tokenItem;
    }

    /**
     * Turns the terminal's PreAuthReference into the core request type by copying Version and
     * AuthReference; empty when the element was absent.
     */
    public Optional<PreAuthReferenceRequest> preAuthReferenceRequest() {
        return Optional.ofNullable(preAuthReference)
                .map(reference -> new PreAuthReferenceRequest(reference.version(), reference.authReference()));
    }

    /**
     * These methods add to the builder Lombok generates and set its fields directly, so a second
     * call replaces the value from the first.
     */
    public static class PrivateDataBuilder {

        public PrivateDataBuilder eReceiptAdditionalText(List<EReceiptAdditionalTextRequest> requests) {
            // Each request becomes one EReceiptAdditionalText. A null deviceTarget leaves the
            // device target out, and null texts leave the text list out. The requests list itself
            // is streamed directly, so it must not be null.
            this.eReceiptAdditionalTexts = requests.stream()
                    .map(request -> EReceiptAdditionalText.builder()
                            .deviceTarget(request.deviceTarget() != null
                                    ? new EReceiptDeviceTarget(request.deviceTarget(), request.deviceTargetVersion()) : null)
                            .type(request.type())
                            .processingStep(request.processingStep())
                            .text(request.texts() != null ? request.texts().stream()
                                    .map(text -> new AdditionalText(text.text(), text.type()))
                                    .collect(Collectors.toList()) : null)
                            .build())
                    .collect(Collectors.toList());
            return this;
        }

        public PrivateDataBuilder terminalDisplayText(Map<TerminalDisplayTextWindow, String> texts) {
            // Replaces any earlier map. Each window is stored under its description, so an entry
            // for the ScreenWaitForCard window with text T becomes ScreenWaitForCard -> T. Two
            // windows sharing a description leave only one of their texts.
            this.terminalDisplayTexts = new HashMap<>();
            texts.forEach((window, text) -> this.terminalDisplayTexts.put(window.description(), text));
            return this;
        }

        public PrivateDataBuilder minimumDeliveryAmount(String currencyCode, BigDecimal value) {
            // Wraps the currency code and value in a TotalAmount, which TotalAmountConverter then
            // writes.
            this.minimumDeliveryAmount = new TotalAmount(currencyCode, value);
            return this;
        }
    }
}
