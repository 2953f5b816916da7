/*
 * Models a ReaderStatus element whose optional Reader attribute names the reader and whose text
 * content carries its status. The constructor is private, so instances come from XML binding or
 * from the nested Builder, which fills one object in place and hands it over on build.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "ReaderStatus")
public class ReaderStatus
{
    @XmlAttribute
    @Attribute(name = "Reader", required = false)
    private String reader;
    
    @XmlValue
    @Text(required = false)
    private String readerStatus;
    
    private ReaderStatus()
    {
    }
    
    public String getReader()
    {
        return reader;
    }
    
    public String getValue()
    {
        return readerStatus;
    }
    
    public static class Builder {
        
        private ReaderStatus underConstruction = new ReaderStatus();
    
        public Builder reader(String reader)
        {
            underConstruction.reader = reader;
            return this;
        }
    
        public Builder readerStatus(String readerStatus)
        {
            underConstruction.readerStatus = readerStatus;
            return this;
        }
    
        public ReaderStatus build()
        {
            ReaderStatus underConstruction = this.underConstruction;
            // Clearing the field makes the builder single-use: a second build returns null and a
            // later setter throws NullPointerException, so the returned object cannot be changed
            // through the builder.
            this.underConstruction = null;
            return underConstruction;
        }
        
    }
}
