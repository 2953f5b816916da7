package eu.elnerex.mapi.opi.core;

import org.simpleframework.xml.Text;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * The SubText of a customer display Output.
 */
@Getter
@Accessors(fluent = true)
public class DisplayText {

    @Text(required = false)
    private String text;
}
