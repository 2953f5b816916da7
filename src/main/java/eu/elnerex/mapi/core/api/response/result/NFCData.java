package eu.elnerex.mapi.core.api.response.result;

import org.simpleframework.xml.Element;

import lombok.ToString;

/**
 * The contactless card's UID, read directly as the public field UID.
 */
@ToString
public class NFCData {

    @Element(name = "UID", required = false)
    public String UID;

    public NFCData() {
    }

    public NFCData(String uid) {
        this.UID = uid;
    }
}
