/*
 * Name/value pair mapped to XML for both JAXB and Simple XML, with the name as an attribute and
 * the value as the element's text. The builder is an alternative to the two-argument constructor.
 */
package eu.elnerex.mapi.core.api.request;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class Param {
    /**
     * Under Simple XML the attribute is read and written as "Name" and may be absent on read,
     * which leaves the field null.
     */
    @XmlAttribute
    @Attribute(name = "Name", required = false)
    private String name;

    /**
     * Mapped as the element's text content, and required = false lets an element with no text be
     * read without error.
     */
    @XmlValue
    @Text(required = false)
    private String value;

    public Param() {
        // Default constructor for serialization
    }

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static ParamBuilder builder() {
        return new ParamBuilder();
    }

    public String name() {
        return name;
    }

    public String value() {
        return value;
    }

    public static class ParamBuilder {
        private String name;
        private String value;

        ParamBuilder() {
        }

        public Param build() {
            return new Param(name, value);
        }

        public ParamBuilder name(String name) {
            this.name = name;
            return this;
        }

        public String toString() {
            return "Param.ParamBuilder(name=" + name + ", value=" + value + ")";
        }

        public ParamBuilder value(String value) {
            this.value = value;
            return this;
        }
    }
}
