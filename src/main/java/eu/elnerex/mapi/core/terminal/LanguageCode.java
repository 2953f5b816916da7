/*
 * Maps each supported language to a two-letter code and a three-letter ISO 639 code, with UNKNOWN
 * as the fallback for unmatched input. The two lookups treat edge cases differently, so callers
 * must handle both a null result and an UNKNOWN result.
 */
package eu.elnerex.mapi.core.terminal;

import java.util.Arrays;

public enum LanguageCode {

    CS("cs", "ces"),
    DA("da", "dan"),
    DE("de", "deu"),
    EL("el", "ell"),
    EN("en", "eng"),
    ES("es", "spa"),
    FI("fi", "fin"),
    FR("fr", "fra"),
    HU("hu", "hun"),
    IT("it", "ita"),
    NL("nl", "nld"),
    NO("no", "nor"),
    PL("pl", "pol"),
    PT("pt", "por"),
    SK("sk", "slk"),
    SL("sl", "slv"),
    SV("sv", "swe"),
    TR("tr", "tur"),
    CA("ca", "cat"),
    BG("bg", "bul"),
    BS("bs", "bos"),
    ET("et", "est"),
    FY("fy", "fry"),
    GA("ga", "gle"),
    HR("hr", "hrv"),
    IS("is", "isl"),
    LV("lv", "lav"),
    LT("lt", "lit"),
    MK("mk", "mkd"),
    MT("mt", "mlt"),
    RO("ro", "ron"),
    RU("ru", "rus"),
    SR("sr", "srp"),
    UNKNOWN("unknown", "unknown");

    private String value;
    private String iso639Value;

    public String value() {
        return value;
    }

    public String iso639Value() {
        return iso639Value;
    }

    LanguageCode(String value, String iso639Value) {
        this.value = value;
        this.iso639Value = iso639Value;
    }

    /**
     * Trims the input and compares it case-insensitively, so fromValue(" DE ") gives DE and
     * fromValue("xx") gives UNKNOWN. Null, empty or blank input returns null, not UNKNOWN. The
     * text "unknown" matches UNKNOWN's own value.
     */
    public static LanguageCode fromValue(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }

        return Arrays.stream(values())
                .filter(languageCode -> languageCode.value.equalsIgnoreCase(value.trim()))
                .findFirst()
                .orElse(LanguageCode.UNKNOWN);
    }

    /**
     * Does not trim, so fromIso639Value("deu") gives DE but fromIso639Value(" deu") gives UNKNOWN.
     * Null input also gives UNKNOWN rather than null, unlike fromValue.
     */
    public static LanguageCode fromIso639Value(String value) {
        if (value != null) {
            return Arrays.stream(values())
                    .filter(languageCode -> languageCode.iso639Value.equalsIgnoreCase(value))
                    .findFirst()
                    .orElse(LanguageCode.UNKNOWN);
        } else {
            return LanguageCode.UNKNOWN;
        }
    }
}
