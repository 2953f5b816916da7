/*
 * Holds a terminal's reply to a shown window: the window's Name and a Result as attributes, and
 * the pressed ordinary or bottom-line button as child elements. Every field is optional and
 * annotated for both JAXB and Simple XML. Objects are made by the builder or, when parsed, through
 * the no-argument constructor with fields filled reflectively.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class WindowResponse {

  @XmlAttribute
  @Attribute(name = "Name", required = false)
  private String name;

  @XmlAttribute
  @Attribute(name = "Result", required = false)
  private String result;

  /**
   * Both pressed-button fields share the ButtonPressed type and are told apart only by their
   * element names.
   */
  @XmlElement
  @Element(name = "ButtonPressed", required = false)
  private ButtonPressed buttonPressed;

  @XmlElement
  @Element(name = "BottomLineButtonPressed", required = false)
  private ButtonPressed bottomLineButtonPressed;

  public static WindowResponseBuilder builder() {
    return new WindowResponseBuilder();
  }

  public WindowResponse(String name, String result, ButtonPressed buttonPressed, ButtonPressed bottomLineButtonPressed) {
    this.name = name;
    this.result = result;
    this.buttonPressed = buttonPressed;
    this.bottomLineButtonPressed = bottomLineButtonPressed;
  }

  public WindowResponse() { }

  public String name() {
    return this.name;
  }

  public String result() {
    return this.result;
  }

  public ButtonPressed buttonPressed() {
    return this.buttonPressed;
  }

  public ButtonPressed bottomLineButtonPressed() {
    return this.bottomLineButtonPressed;
  }

  /**
   * Each setter returns the builder for chaining. Build copies the current values into a new
   * WindowResponse, so later setter calls do not change objects already built.
   */
  public static class WindowResponseBuilder {
    private String name;
    private String result;
    private ButtonPressed buttonPressed;
    private ButtonPressed bottomLineButtonPressed;

    WindowResponseBuilder() {
    }

    public WindowResponseBuilder bottomLineButtonPressed(ButtonPressed bottomLineButtonPressed) {
      this.bottomLineButtonPressed = bottomLineButtonPressed;
      return this;
    }

    public WindowResponse build() {
      return new WindowResponse(this.name, this.result, this.buttonPressed, this.bottomLineButtonPressed);
    }

    public WindowResponseBuilder buttonPressed(ButtonPressed buttonPressed) {
      this.buttonPressed = buttonPressed;
      return this;
    }

    public WindowResponseBuilder name(String name) {
      this.name = name;
      return this;
    }

    public WindowResponseBuilder result(String result) {
      this.result = result;
      return this;
    }

    @Override
    public String toString() {
      return "WindowResponse.WindowResponseBuilder(name=" + this.name + ", result=" + this.result + ", buttonPressed=" + this.buttonPressed + ", bottomLineButtonPressed=" + this.bottomLineButtonPressed + ")";
    }
  }
}
