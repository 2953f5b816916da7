/*
 * Carries a tunnel message as four optional string elements, CardSlotNo, Command, Response and
 * CardStatus, mapped by field annotations for both JAXB and Simple XML. Instances come from the
 * builder, from the all-arguments constructor, or, when read from XML, from the no-argument
 * constructor with fields then filled reflectively. The accessors only read fields, so a built
 * object does not change after creation.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;

public class Tunnel {

  /**
   * Every element is optional, so any of the four may be null after parsing or building.
   */
  @XmlElement
  @Element(name = "CardSlotNo", required = false)
  private String cardSlotNo;

  @XmlElement
  @Element(name = "Command", required = false)
  private String command;

  @XmlElement
  @Element(name = "Response", required = false)
  private String response;

  @XmlElement
  @Element(name = "CardStatus", required = false)
  private String cardStatus;

  public static TunnelBuilder builder() {
    return new TunnelBuilder();
  }

  public Tunnel(String cardSlotNo, String command, String response, String cardStatus) {
    this.cardSlotNo = cardSlotNo;
    this.command = command;
    this.response = response;
    this.cardStatus = cardStatus;
  }

  public Tunnel() { }

  public String cardSlotNo() {
    return this.cardSlotNo;
  }

  public String command() {
    return this.command;
  }

  public String response() {
    return this.response;
  }

  public String cardStatus() {
    return this.cardStatus;
  }

  /**
   * Holds values until build is called, and each setter returns the builder for chaining. Build
   * can be called more than once, and each call makes a new Tunnel from the current values.
   */
  public static class TunnelBuilder {
    private String cardSlotNo;
    private String command;
    private String response;
    private String cardStatus;

    TunnelBuilder() {
    }

    public Tunnel build() {
      return new Tunnel(this.cardSlotNo, this.command, this.response, this.cardStatus);
    }

    public TunnelBuilder cardSlotNo(String cardSlotNo) {
      this.cardSlotNo = cardSlotNo;
      return this;
    }

    public TunnelBuilder cardStatus(String cardStatus) {
      this.cardStatus = cardStatus;
      return this;
    }

    public TunnelBuilder command(String command) {
      this.command = command;
      return this;
    }

    public TunnelBuilder response(String response) {
      this.response = response;
      return this;
    }

    @Override
    public String toString() {
      return "Tunnel.TunnelBuilder(cardSlotNo=" + this.cardSlotNo + ", command=" + this.command + ", response=" + this.response + ", cardStatus=" + this.cardStatus + ")";
    }
  }
}
