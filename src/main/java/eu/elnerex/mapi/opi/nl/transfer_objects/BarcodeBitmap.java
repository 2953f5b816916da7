/*
 * Groups bitmap data with a barcode type and a barcode number, each as a separate optional child
 * element.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
public class BarcodeBitmap {

    /**
     * This nested element holds a BitmapHash attribute and the bitmap content as its text, as
     * defined in BitmapData.
     */
    @XmlElement
    @Element(name = "BitmapData", required = false)
    private BitmapData bitmapData;

    @XmlElement
    @Element(name = "BarcodeType", required = false)
    private String barcodeType;

    @XmlElement
    @Element(name = "BarcodeNr", required = false)
    private String barcodeNr;

    public BitmapData bitmapData() {
        return bitmapData;
    }

    public String barcodeType() {
        return barcodeType;
    }

    public String barcodeNr() {
        return barcodeNr;
    }
}
