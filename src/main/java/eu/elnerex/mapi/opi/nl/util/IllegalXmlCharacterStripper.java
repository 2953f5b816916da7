/*
 * Deletes each 0x1F character from the text; a null argument throws NullPointerException.
 */
package eu.elnerex.mapi.opi.nl.util;

public final class IllegalXmlCharacterStripper {
    private static final String UNIT_SEPARATOR_REGEX = "\\x1F";

    public static String stripUnitSeparators(String xml) {
        return xml.replaceAll(UNIT_SEPARATOR_REGEX, "");
    }
}
