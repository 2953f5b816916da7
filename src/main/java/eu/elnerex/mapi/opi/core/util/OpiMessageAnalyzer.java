package eu.elnerex.mapi.opi.core.util;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks at a raw OPI message without parsing it.
 */
public class OpiMessageAnalyzer {

    // The root element's attributes come first, so the first RequestID is the root's;
    // \b keeps names such as OriginalRequestID out.
    private static final Pattern REQUEST_ID = Pattern.compile("\\bRequestID\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final Pattern E_JOURNAL = Pattern.compile(
            "<Output\\b[^>]*OutDeviceTarget\\s*=\\s*[\"']E-Journal[\"'][^>]*>(.*?)</Output>", Pattern.DOTALL);

    public boolean isDeviceRequest(String xml) {
        return xml != null && xml.toLowerCase().contains("<devicerequest");
    }

    public Optional<String> extractRequestId(String xml) {
        if (xml == null) {
            return Optional.empty();
        }
        Matcher matcher = REQUEST_ID.matcher(xml);
        return matcher.find() ? Optional.of(matcher.group(1)) : Optional.empty();
    }

    /**
     * The content of the E-Journal Output element, or null when there is none.
     */
    public String retrieveEJournalXml(String xml) {
        if (xml == null) {
            return null;
        }
        Matcher matcher = E_JOURNAL.matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }
}
