/*
 * A barcode whose number is the element's text content and whose type is a child Type element,
 * each read back through its own accessor.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
public class BarCode {

    /**
     * Type is a child element here, unlike the Type attribute on AdditionalText.
     */
    @XmlElement
    @Element(name = "Type", required = false)
    private String barcodeType;

    @XmlValue
    @Text(required = false)
    private String barcodeNr;

    public String barcodeType() {
        return barcodeType;
    }

    public String barcodeNr() {
        return barcodeNr;
    }
}
