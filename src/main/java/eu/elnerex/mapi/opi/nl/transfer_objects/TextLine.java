/*
 * Models one line of text with optional MenuItem, Height and Width attributes and converts it to
 * the core payment TextLine. Height and width arrive as free text and are mapped to
 * TextlineFormatting by toTextLineFormatting.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.payment.TextlineFormatting;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.apache.commons.lang3.ObjectUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class TextLine
{
    @XmlAttribute
    @Attribute(name = "MenuItem", required = false)
    private String menuItem;
    
    @XmlValue
    @Text(required = false)
    private String text;
    
    @XmlAttribute
    @Attribute(name = "Height", required = false)
    private String height;
    
    @XmlAttribute
    @Attribute(name = "Width", required = false)
    private String width;
    
    public String height()
    {
        return height;
    }
    
    public String width()
    {
        return width;
    }
    
    public String menuItem() {
        return menuItem;
    }
    
    public String text()
    {
        return text;
    }
    
    /**
     * Defaults both dimensions to "Single" and leaves menuItem null.
     */
    public TextLine(String text)
    {
        this.text = text;
        this.height = "Single";
        this.width = "Single";
    }
    
    public TextLine(String text, String height, String width)
    {
        this.text = text;
        this.width = width;
        this.height = height;
    }
    
    /**
     * menuItem is passed through unchanged and may be null, for instance after either public
     * constructor.
     */
    public eu.elnerex.mapi.core.payment.TextLine toCoreTextLine()
    {
        return new eu.elnerex.mapi.core.payment.TextLine(
                text, toTextLineFormatting(height), toTextLineFormatting(width), menuItem);
    }
    
    private TextlineFormatting toTextLineFormatting(String formatting) {
        // Only a value that matches "double" after trimming and ignoring case gives DOUBLE, so "
        // Double " does; null, empty, "Single" or any unknown text falls back to SINGLE.
        if(ObjectUtils.isNotEmpty(formatting) && formatting.trim().equalsIgnoreCase("double")) {
            return TextlineFormatting.DOUBLE;
        }
    
        return TextlineFormatting.SINGLE;
    }
}
