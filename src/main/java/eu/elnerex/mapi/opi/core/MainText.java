/*
 * Maps the MainText element of a customer display Output through Simple XML: the element's text
 * plus the optional TextID and LanguageCode attributes, all read through fluent getters.
 */
package eu.elnerex.mapi.opi.core;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * The MainText of a customer display Output.
 */
@Getter
@Accessors(fluent = true)
public class MainText {

    @Text(required = false)
    private String text;

    @Attribute(name = "TextID", required = false)
    private String textID;

    @Attribute(name = "LanguageCode", required = false)
    private String languageCode;
}
