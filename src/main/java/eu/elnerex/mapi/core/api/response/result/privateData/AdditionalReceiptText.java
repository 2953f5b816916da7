/*
 * Carries a text and the device target it is meant for. Simple XML binds them as DeviceTarget and
 * Text, and JAXB annotations are also present. Objects are built through the package-private
 * Lombok builder constructor and read through accessor-style getters.
 */
package eu.elnerex.mapi.core.api.response.result.privateData;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import lombok.Builder;

public class AdditionalReceiptText {
    @XmlElement
    @Element(name = "DeviceTarget", required = false)
    private String deviceTarget;

    @XmlElement
    @Element(name = "Text", required = false)
    private String text;

    @Builder
    AdditionalReceiptText(String deviceTarget, String text) {
        this.deviceTarget = deviceTarget;
        this.text = text;
    }

    public String deviceTarget() {
        return deviceTarget;
    }

    public String text() {
        return text;
    }
}
