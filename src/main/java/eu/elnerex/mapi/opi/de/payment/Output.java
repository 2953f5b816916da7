/*
 * Holds the output part of a device request as the Simple XML annotations map it: the text lines,
 * the target device, the result, the language code and the e-receipt QR code with its expiry. The
 * state machine picks the presenting state from deviceTarget and turns textLines into display,
 * print or audio lines.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.result.DeviceTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

public class Output {

  /**
   * Inline, so each TextLine element sits directly inside the output element. It can still be null
   * when the six-argument constructor is given null; the state machine's textLines() checks for
   * that.
   */
  @ElementList(entry = "TextLine", inline = true, required = false)
  private List<String> textLines;

  /**
   * Null when the attribute is absent, and the state machine then answers the terminal without
   * presenting anything.
   */
  @Attribute(name = "OutDeviceTarget", required = false)
  private DeviceTarget deviceTarget;

  @Attribute(name = "OutResult", required = false)
  private String result;
  @Attribute(name = "LanguageCode", required = false)
  private String languageCode;

  /**
   * A non-null value marks the e-receipt as SUCCESS; null marks it NOT_AVAILABLE.
   */
  @Element(name = "QRCode", required = false)
  private String qrCode;

  @Element(name = "DigitalReceiptURLExpirationDate", required = false)
  private String digitalReceiptUrlExpirationDate;

  public Output(DeviceTarget deviceTarget, final String outResult, final String languageCode, final List<String> textLines, final String qrCode, String digitalReceiptUrlExpirationDate) {
    this.deviceTarget = deviceTarget;
    this.result = outResult;
    this.languageCode = languageCode;
    this.textLines = textLines;
    this.qrCode = qrCode;
    this.digitalReceiptUrlExpirationDate = digitalReceiptUrlExpirationDate;
  }

  /**
   * Starts with an empty, mutable list rather than null.
   */
  public Output() {
    this.textLines = new ArrayList<>();
  }
  public DeviceTarget deviceTarget() {
    return this.deviceTarget;
  }
  public String result() {
    return result;
  }
  public String languageCode() {
    return languageCode;
  }
  public List<String> textLines() {
    return textLines;
  }
  public String qrCode() {
    return qrCode;
  }
  public String digitalReceiptUrlExpirationDate() {
    return digitalReceiptUrlExpirationDate;
  }
  /**
   * Shows only the lines and the target.
   */
  @Override
  public String toString() {
    return "Output{" +
            "textLines=" + textLines +
            ", deviceTarget='" + deviceTarget + '\'' +
            '}';
  }

}
