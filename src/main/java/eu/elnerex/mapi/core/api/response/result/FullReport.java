/*
 * Holds a terminal's full report: one optional String per XML element, plus a list for repeated
 * EMVCTLS-EP elements. Each field carries a Simple XML @Element naming its element and a JAXB
 * @XmlElement, so either library binds it directly through the field. There are no setters or
 * custom constructors, so apart from field-level binding the object keeps its defaults: null
 * strings and an empty list. Lombok supplies fluent getters such as svsn() and a toString over
 * every field.
 */
package eu.elnerex.mapi.core.api.response.result;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@ToString
public class FullReport {

    /**
     * Simple XML matches element names exactly, so this field reads "Server" but not "SERVER";
     * "OpenSSL" further down is also mixed case.
     */
    @Element(name = "Server", required = false)
    @XmlElement
    private String server;

    @XmlElement
    @Element(name = "TYPE", required = false)
    private String type;

    @XmlElement
    @Element(name = "SVSN", required = false)
    private String svsn;

    @XmlElement
    @Element(name = "HWT", required = false)
    private String hwt;

    @XmlElement
    @Element(name = "PN", required = false)
    private String pn;

    @XmlElement
    @Element(name = "RAM", required = false)
    private String ram;

    @XmlElement
    @Element(name = "PCI", required = false)
    private String pci;

    @XmlElement
    @Element(name = "AIDWHL_DEFAULT", required = false)
    private String aidwhlDefault;

    @XmlElement
    @Element(name = "APASPP", required = false)
    private String apaspp;

    @XmlElement
    @Element(name = "APDUACL_DEFAULT", required = false)
    private String apduaclDefault;

    @XmlElement
    @Element(name = "BT-LIB", required = false)
    private String btLib;

    @XmlElement
    @Element(name = "CARDHOLDERAIDWHL_DEFAULT", required = false)
    private String cardholderAidwhlDefault;

    @XmlElement
    @Element(name = "CARDHOLDERTRACKDATAWHL_TRACKDATAWHLDEFAULT", required = false)
    private String cardholderTrackdatawhlTrackdatawhldefault;

    @XmlElement
    @Element(name = "ECR", required = false)
    private String ecr;

    @XmlElement
    @Element(name = "EMVCTLS-AXP", required = false)
    private String emvctlsAxp;

    @XmlElement
    @Element(name = "EMVCTLS-CPACE", required = false)
    private String emvctlsCpace;

    @XmlElement
    @Element(name = "EMVCTLS-DPAS", required = false)
    private String emvctlsDpas;

    /**
     * Inline means each EMVCTLS-EP entry appears directly as a repeated element with no wrapping
     * parent; the list starts empty rather than null, so a freshly constructed object returns an
     * empty list.
     */
    @XmlElement
    @ElementList(entry = "EMVCTLS-EP", name="EMVCTLS-EP", inline = true, required = false)
    private List<String> emvctlsEp = new ArrayList<>();

    @XmlElement
    @Element(name = "EMVCTLS-GC", required = false)
    private String emvctlsGc;

    @XmlElement
    @Element(name = "EMVCTLS-JCB", required = false)
    private String emvctlsJcb;

    @XmlElement
    @Element(name = "EMVCTLS-MCL", required = false)
    private String emvctlsMcl;

    @XmlElement
    @Element(name = "EMVCTLS-PBOC", required = false)
    private String emvctlsPboc;

    @XmlElement
    @Element(name = "EMVCTLS-PUB", required = false)
    private String emvctlsPub;

    @XmlElement
    @Element(name = "EMVCTLS-PW", required = false)
    private String emvctlsPw;

    @XmlElement
    @Element(name = "INIT", required = false)
    private String init;

    @XmlElement
    @Element(name = "INSWHL_SREDON", required = false)
    private String inswhlSredon;

    @XmlElement
    @Element(name = "OS", required = false)
    private String os;

    @XmlElement
    @Element(name = "OpenSSL", required = false)
    private String openSSL;

    @XmlElement
    @Element(name = "SCM", required = false)
    private String scm;

    @XmlElement
    @Element(name = "SEC", required = false)
    private String sec;

    @XmlElement
    @Element(name = "SECURITY-FW", required = false)
    private String securityFw;

    @XmlElement
    @Element(name = "TOUCH-FW", required = false)
    private String touchFw;

    @XmlElement
    @Element(name = "TRACKDATAWHL_DEFAULT", required = false)
    private String trackdatawhlDefault;

    @XmlElement
    @Element(name = "UBOOT", required = false)
    private String uboot;

}
