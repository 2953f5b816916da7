/*
 * Carries a PrivateData element whose body is one plain text value. @Convert hands reading and
 * writing to TextConverter, which turns the element's text into innerContent and writes
 * innerContent back as the text; instances come from the Lombok builder.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.result.privateData.PrivateData;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

import lombok.Builder;

/**
 * PrivateData whose content is plain text, e.g. {@code <PrivateData>type=Startup</PrivateData>}.
 */
@Builder
@Root(name = "PrivateData")
@Convert(PrivateDataInnerString.TextConverter.class)
public class PrivateDataInnerString implements PrivateData {

    private final String innerContent;

    public static class TextConverter implements Converter<PrivateDataInnerString> {
        @Override
        public PrivateDataInnerString read(InputNode node) throws Exception {
            // Only the element's text is taken; attributes and child elements are not read.
            return new PrivateDataInnerString(node.getValue());
        }

        @Override
        public void write(OutputNode node, PrivateDataInnerString value) {
            node.setValue(value.innerContent);
        }
    }
}
