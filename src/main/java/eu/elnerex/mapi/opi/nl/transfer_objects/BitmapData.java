package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.jakarta.xml.bind.annotation.XmlAttribute;
import hidden.jakarta.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
public class BitmapData {

    /**
     * The hash is an attribute on the same element whose text content holds the bitmap data.
     */
    @XmlAttribute
    @Attribute(name = "BitmapHash", required = false)
    private String bitmapHash;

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
