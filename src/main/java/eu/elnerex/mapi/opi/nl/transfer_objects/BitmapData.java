/*
 * Bitmap content carried as element text with an optional BitmapHash attribute, used inside
 * BarcodeBitmap.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
public class BitmapData {

    @XmlAttribute
    @Attribute(name = "BitmapHash", required = false)
    private String bitmapHash;

    /**
     * Both mappings are optional, so either accessor can return null after reading.
     */
    @XmlValue
    @Text(required = false)
    private String bitmapData;

    public String bitmapHash() {
        return bitmapHash;
    }

    public String bitmapData() {
        return bitmapData;
    }
}
