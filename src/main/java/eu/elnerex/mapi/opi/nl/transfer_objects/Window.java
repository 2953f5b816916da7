/*
 * Describes a terminal window to show. Its name, timeout, beep and delayed-response flag are XML
 * attributes, and its display lines, buttons, bottom-line button and e-receipt URL are child
 * elements. Each field carries both JAXB and Simple XML annotations, so either library can read or
 * write the same object. The nested builder collects values and passes them through the
 * all-arguments constructor. Accessors only return fields, and list references are stored and
 * returned as given rather than copied.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.request.type.ScreenBeep;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.List;

public class Window {

  /**
   * The Name attribute maps onto targetWindow, so the XML name differs from the Java name.
   */
  @XmlAttribute
  @Attribute(name = "Name", required = false)
  private String targetWindow;

  @XmlAttribute
  @Attribute(name = "Timeout", required = false)
  private Integer timeout;

  /**
   * Protected rather than private, so subclasses and this package can set it directly, unlike the
   * other attributes.
   */
  @XmlAttribute
  @Attribute(name = "DelayedResponse", required = false)
  protected Boolean delayedResponse;

  @XmlAttribute
  @Attribute(name = "ScreenBeep", required = false)
  private ScreenBeep screenBeep;

  /**
   * Inline lists put each DisplayLine or Button element straight under the window element with no
   * wrapper; for example, two lines become two sibling DisplayLine elements.
   */
  @XmlElement
  @ElementList(entry = "DisplayLine", inline = true, required = false)
  private List<String> displayLines;

  @XmlElement
  @ElementList(entry = "Button", inline = true, required = false)
  private List<Button> buttons;

  @XmlElement
  @Element(name = "BottomLineButton", required = false)
  protected BottomLineButton bottomLineButton;

  /**
   * The XML element name contains a hyphen, E-ReceiptUrl, so it is given explicitly.
   */
  @XmlElement
  @Element(name = "E-ReceiptUrl", required = false)
  private String eReceiptUrl;

  public static WindowBuilder builder() {
    return new WindowBuilder();
  }

  public Window(String targetWindow, Integer timeout, Boolean delayedResponse, ScreenBeep screenBeep, List<String> displayLines, List<Button> buttons, BottomLineButton bottomLineButton, String eReceiptUrl) {
    this.targetWindow = targetWindow;
    this.timeout = timeout;
    this.delayedResponse = delayedResponse;
    this.screenBeep = screenBeep;
    this.displayLines = displayLines;
    this.buttons = buttons;
    this.bottomLineButton = bottomLineButton;
    this.eReceiptUrl = eReceiptUrl;
  }

  /**
   * The no-argument constructor lets the XML libraries create an empty instance and fill its
   * fields reflectively.
   */
  public Window() {}

  public String targetWindow() {
    return this.targetWindow;
  }

  public Integer timeout() {
    return this.timeout;
  }

  public Boolean delayedResponse() {
    return this.delayedResponse;
  }

  public ScreenBeep screenBeep() {
    return this.screenBeep;
  }

  public List<String> displayLines() {
    return this.displayLines;
  }

  public List<Button> buttons() {
    return this.buttons;
  }

  public BottomLineButton bottomLineButton() {
    return this.bottomLineButton;
  }

  public String eReceiptUrl() {
    return this.eReceiptUrl;
  }

  /**
   * Setters store references as given and return the builder. Build can be called more than once,
   * and instances built from the same builder share the same list objects.
   */
  public static class WindowBuilder {
    private String targetWindow;
    private Integer timeout;
    private Boolean delayedResponse;
    private ScreenBeep screenBeep;
    private List<String> displayLines;
    private List<Button> buttons;
    private BottomLineButton bottomLineButton;
    private String eReceiptUrl;

    WindowBuilder() {
    }

    public WindowBuilder bottomLineButton(BottomLineButton bottomLineButton) {
      this.bottomLineButton = bottomLineButton;
      return this;
    }

    public Window build() {
      return new Window(this.targetWindow, this.timeout, this.delayedResponse, this.screenBeep, this.displayLines, this.buttons, this.bottomLineButton, this.eReceiptUrl);
    }

    public WindowBuilder buttons(List<Button> buttons) {
      this.buttons = buttons;
      return this;
    }

    public WindowBuilder delayedResponse(Boolean delayedResponse) {
      this.delayedResponse = delayedResponse;
      return this;
    }

    public WindowBuilder displayLines(List<String> displayLines) {
      this.displayLines = displayLines;
      return this;
    }

    public WindowBuilder eReceiptUrl(String eReceiptUrl) {
      this.eReceiptUrl = eReceiptUrl;
      return this;
    }

    public WindowBuilder screenBeep(ScreenBeep screenBeep) {
      this.screenBeep = screenBeep;
      return this;
    }

    public WindowBuilder targetWindow(String targetWindow) {
      this.targetWindow = targetWindow;
      return this;
    }

    public WindowBuilder timeout(Integer timeout) {
      this.timeout = timeout;
      return this;
    }

    @Override
    public String toString() {
      return "Window.WindowBuilder(targetWindow=" + this.targetWindow + ", timeout=" + this.timeout + ", delayedResponse=" + this.delayedResponse + ", screenBeep=" + this.screenBeep + ", displayLines=" + this.displayLines + ", buttons=" + this.buttons + ", bottomLineButton=" + this.bottomLineButton + ", eReceiptUrl=" + this.eReceiptUrl + ")";
    }
  }
}
