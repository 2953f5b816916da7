package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base for the OPI flows. Each flow is driven by moving between State values, and one request is
 * sent at a time, with the caller blocked until the reply arrives.
 */
public abstract class OpiStateMachine {

  private static final long T2_TIMEOUT_IN_SECONDS = 150;

  public enum State {
    CONNECT_TO_TERMINAL,
    SEND_SERVICE_REQUEST,
    REQUEST_FACTORY_RESET,
    SEND_DEVICE_RESPONSE,
    COMMUNICATE_ERROR_STATE,
    SERVICE_RESPONSE_RECEIVED,
    DEVICE_REQUEST_RECEIVED,
    FINALISING,
    COMMUNICATE_FAILURE_STATE,
    COMMUNICATE_SUCCESS_STATE,
    SEND_CALLTMS_MESSAGE,
    SEND_CHECK_PASSWORD_MESSAGE,
    ELME_VERSION_INFO,
    INPUT_COMMAND,
    AUDIO_OUTPUT,
    REQUEST_INITIALISATION,
    DISPLAY_OUTPUT,
    PRINTER_OUT,
    PRINTER_RECEIPT_OUT,
    OAM_SERVER_APPLICATIONS,
    REQUEST_ONLINE_AGENT,
    REQUEST_RECONCILIATION,
    REQUEST_REPEAT_LAST_PAYMENT,
    START_MENU,
    START_SERVICE_MENU,
    SEND_STARTUP_MESSAGE,
    REQUEST_CARD_READER_STATUS,
    REQUEST_LOGIN,
    REQUEST_TERMINAL_OPERATION,
    REQUEST_REPRINT_LAST_TICKET,
    PRINT_RECEIPTS,
    PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED,
    PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED,
    CARD_SERVICE_RESPONSE_RECEIVED,
    START_ABORT,
    FINALIZING_ABORT,
    COMMUNICATE_ABORT_ERROR_STATE,
    COMMUNICATE_ABORT_SUCCESS_STATE,
    REQUEST_PAYMENT,
    DISPENSER,
    PRINT_MERCHANT_RECEIPT,
    DISCONNECT_FROM_TERMINAL,
    COMMUNICATE_PAYMENT_SUCCESS_STATE,
    DRAW_CUSTOMER_SIGNATURE,
    PRINT_CUSTOMER_RECEIPT,
    PRINT_E_RECEIPT,
    COMMUNICATE_PAYMENT_ERROR_STATE,
    ASK_FOR_CUSTOMER_SIGNATURE,
    REQUEST_CARD_READ
  }

  protected CountDownLatch latch;
  protected State state;
  protected String response;
  protected ExternalTerminal terminal;
  protected ServiceResponse serviceResponse;
  protected DeviceRequest deviceRequest;
  protected final OpiService opiService;
  protected final String workstationId;
  protected MAPIError error;
  private final XmlSerializer serializer;

  protected void connectToTerminal() {
    opiService.connect();
  }

  /**
   * This is a case-insensitive substring test on the opening tag. "<serviceresponse" does not
   * match "<CardServiceResponse" because of the leading '<'.
   */
  protected boolean isCardServiceResponse(final String obj) {
    return obj != null && obj.toLowerCase().contains("<cardserviceresponse");
  }

  protected boolean isServiceResponse(final String obj) {
    return obj != null && obj.toLowerCase().contains("<serviceresponse");
  }

  protected boolean isDeviceRequest(final String obj) {
    return obj != null && obj.toLowerCase().contains("<devicerequest");
  }

  /**
   * runState() runs synchronously, so transitions nest on the call stack. Code after a moveTo call
   * runs only once the whole chain it started has returned.
   */
  protected void moveTo(final State newState) {
    state = newState;
    runState();
  }

  /**
   * If an error is already set, nothing is sent and the flow goes straight to FINALISING.
   */
  protected void sendXmlMessageToTerminal(final String xmlMessage) {
    if (error == null) {
      // A fresh latch is made before the send, so a reply that arrives quickly counts down the
      // latch for this message.
      latch = new CountDownLatch(1);
      opiService.sendToTerminal(xmlMessage);
      try {
        if (!latch.await(t2TimeoutInSeconds(), TimeUnit.SECONDS)) {
          MPALogging.log("T2 timeout while waiting for terminal response");
          // After a timeout the flow only continues here while error is still null. If error
          // becomes RESPONSE_TIMEOUT, no further state is entered from this method.
          opiService.t2Timeout();
        }
      } catch (final InterruptedException e) {
        MPALogging.log("Unable to await on CountDownLatch " + e);
        error = MAPIError.TERMINAL_CONNECTION_LOST;
        moveTo(State.COMMUNICATE_ERROR_STATE);
      }
      if (error == null) {
        handleMessageReceived();
      } else if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
        moveTo(State.COMMUNICATE_ERROR_STATE);
      }
    } else {
      moveTo(State.FINALISING);
    }
  }


  /**
   * The service-response check runs first. A string that matches neither tag ends the flow with
   * RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL.
   */
  protected void handleMessageReceived() {
    if (isServiceResponse(response)) {
      serviceResponse = fromXml(response, ServiceResponse.class);
      moveTo(State.SERVICE_RESPONSE_RECEIVED);
    } else if (isDeviceRequest(response)) {
      deviceRequest = fromXml(response, DeviceRequest.class);
      moveTo(State.DEVICE_REQUEST_RECEIVED);
    } else {
      error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
      moveTo(State.COMMUNICATE_ERROR_STATE);
    }
  }


  public OpiStateMachine(final XmlSerializer serializer, final OpiService opiService, ExternalTerminal terminal) {
    this.serializer = serializer;
    this.opiService = opiService;
    this.workstationId = Workstation.id(terminal.workstationId());
    this.terminal = terminal;
  }

  /**
   * A numeric "testT2TimeoutInSeconds" system property overrides the 150 s default. A non-numeric
   * value throws NumberFormatException.
   */
  public static long t2TimeoutInSeconds() {
    String value = System.getProperty("testT2TimeoutInSeconds");
    return value != null ? Long.parseLong(value) : T2_TIMEOUT_IN_SECONDS;
  }

  protected abstract void runState();
  
  /**
   * Any deserialization failure yields null. The fields set from this can therefore be null even
   * after the state has moved on.
   */
  protected <T> T fromXml(final String xml, final Class<T> clazz) {
    try {
      return serializer.deserialize(xml, clazz);
    } catch (Exception e) {
      return null;
    }
  }

  protected String toXml(final Object msg) {
    return serializer.serialize(msg);
  }  
}
