package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.CashierInputCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.ReceiptDelegate;
import eu.elnerex.mapi.core.api.response.result.DeviceTarget;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.AudioOutput;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.CommandRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptUrlStatus;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;

import java.util.ArrayList;
import java.util.List;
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
  /** The thread the flow runs on; see the listener's onError. */
  private volatile Thread flowThread;
  /** The cashier's answer to the current input device request, if it asked for one. */
  private Input input;
  private boolean errorReported;

  /**
   * The service hands this flow each message, error and T2 timeout of the terminal.
   */
  private final OpiService.Listener replies = new OpiService.Listener() {
    @Override
    public void onMessage(final String xml) {
      response = xml;
      countDown();
    }

    @Override
    public void onError(final MAPIError mapiError) {
      // A T2 timeout is reported on the thread of the flow whose T2 ran out, inside
      // sendXmlMessageToTerminal, which enters no further state after it: that flow reports it
      // here. Another flow on the same connection has only lost the connection.
      if (MAPIError.RESPONSE_TIMEOUT.equals(mapiError) && Thread.currentThread() == flowThread) {
        error = mapiError;
        moveTo(State.COMMUNICATE_ERROR_STATE);
        return;
      }
      final CountDownLatch current = latch;
      if (current != null && current.getCount() == 0) {
        // The answer to the last request is already in hand (a terminal that hangs up after its
        // response): it is handled, and a further send finds the connection gone.
        return;
      }
      error = MAPIError.RESPONSE_TIMEOUT.equals(mapiError) ? MAPIError.TERMINAL_CONNECTION_LOST : mapiError;
      countDown();
    }
  };

  protected void countDown() {
    final CountDownLatch current = latch;
    if (current != null) {
      current.countDown();
    }
  }

  protected void connectToTerminal() {
    listenToTerminal();
    opiService.connect();
  }

  /**
   * Makes this flow the one its connection reports to. A flow that goes on over a connection that
   * is already open (payment after card read) calls this instead of connectToTerminal().
   */
  protected void listenToTerminal() {
    flowThread = Thread.currentThread();
    opiService.listener(replies);
  }

  /**
   * Only the reply to this request id comes to this flow; everything else keeps going to the flow
   * that owns the connection (an abort next to a running payment).
   */
  protected void listenToTerminal(final String requestId) {
    flowThread = Thread.currentThread();
    opiService.listener(requestId, replies);
  }

  /**
   * The terminal's socket mode as the requests write it: dual socket only for a DUAL_SOCKET
   * terminal.
   */
  protected static SocketMode socketMode(final ExternalTerminal terminal) {
    return ExternalTerminal.SocketMode.DUAL_SOCKET.equals(terminal.socketMode()) ? SocketMode.DUAL : SocketMode.SINGLE;
  }

  /**
   * This is a case-insensitive substring test on the opening tag. "<serviceresponse" does not
   * match "<CardServiceResponse" because of the leading '<'.
   */
  protected boolean isCardServiceResponse(final String xml) {
    return xml != null && xml.toLowerCase().contains("<cardserviceresponse");
  }

  protected boolean isServiceResponse(final String xml) {
    return xml != null && xml.toLowerCase().contains("<serviceresponse");
  }

  protected boolean isDeviceRequest(final String xml) {
    return xml != null && xml.toLowerCase().contains("<devicerequest");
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
        return;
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

  /**
   * Tells the delegate the flow's error, once: a failed connect reaches the error state or
   * FINALISING by more than one path.
   */
  protected void reportError(final ErrorDelegate delegate) {
    if (error != null && !errorReported) {
      errorReported = true;
      delegate.onError(error);
      delegate.onError(new Error(error));
    }
  }

  /**
   * The device-request states every flow shares: DEVICE_REQUEST_RECEIVED picks the state for the
   * request's target, that state hands the output to the delegate, SEND_DEVICE_RESPONSE answers the
   * terminal and waits for its next message. receipts may be null for a delegate that prints
   * nothing. Returns false for any other state.
   */
  protected boolean runDeviceRequestState(final TerminalOutputDelegate output, final ReceiptDelegate receipts) {
    switch (state) {
      case DEVICE_REQUEST_RECEIVED:
        input = null;
        moveTo(deviceRequestState());
        return true;
      case DISPLAY_OUTPUT:
        if (DeviceTarget.CUSTOMER_DISPLAY.equals(deviceRequest.output().deviceTarget())) {
          output.showOnCustomerDisplay(textLines());
        } else {
          output.showTerminalOutputLines(textLines());
          output.showTerminalOutput(deviceRequest.output().textLines());
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
        return true;
      case PRINTER_OUT:
        if (receipts != null) {
          receipts.printMerchantReceiptAndSignature(receipt());
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
        return true;
      case PRINTER_RECEIPT_OUT:
        if (receipts != null) {
          receipts.printCustomerReceiptAndSignature(receipt());
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
        return true;
      case PRINT_E_RECEIPT:
        if (receipts != null) {
          final Output out = deviceRequest.output();
          receipts.eReceipt(new EReceiptRequest(out.qrCode(),
                  out.qrCode() != null ? EReceiptUrlStatus.SUCCESS : EReceiptUrlStatus.NOT_AVAILABLE,
                  out.digitalReceiptUrlExpirationDate()));
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
        return true;
      case AUDIO_OUTPUT:
        output.playAudioOutput(new AudioOutput(textLines(), "AudioOutput",
                LanguageCode.fromValue(deviceRequest.output().languageCode())));
        moveTo(State.SEND_DEVICE_RESPONSE);
        return true;
      case INPUT_COMMAND:
        input = askCashier(output);
        moveTo(State.SEND_DEVICE_RESPONSE);
        return true;
      case SEND_DEVICE_RESPONSE:
        sendXmlMessageToTerminal(toXml(new DeviceResponse(deviceRequest, workstationId,
                input != null ? ResultState.from(input.inResult()) : ResultState.SUCCESS, input)));
        return true;
      default:
        return false;
    }
  }

  /**
   * The state that presents the device request. A flow that keeps the receipts until its end
   * overrides this for the printers.
   */
  protected State deviceRequestState() {
    final Output out = deviceRequest.output();
    if (deviceRequest.input() != null) {
      return State.INPUT_COMMAND;
    }
    if (out == null || out.deviceTarget() == null) {
      return State.SEND_DEVICE_RESPONSE;
    }
    switch (out.deviceTarget()) {
      case PRINTER:
        return State.PRINTER_OUT;
      case PRINTER_RECEIPT:
        return State.PRINTER_RECEIPT_OUT;
      case E_RECEIPT_SERVER:
        return State.PRINT_E_RECEIPT;
      case AUDIO_OUTPUT:
        return State.AUDIO_OUTPUT;
      case CASHIER_KEYBOARD:
        return State.INPUT_COMMAND;
      default:
        return State.DISPLAY_OUTPUT;
    }
  }

  protected List<TextLine> textLines() {
    final List<TextLine> lines = new ArrayList<>();
    if (deviceRequest.output() != null && deviceRequest.output().textLines() != null) {
      for (final String line : deviceRequest.output().textLines()) {
        lines.add(new TextLine(line));
      }
    }
    return lines;
  }

  protected PaymentReceipt receipt() {
    return PaymentReceipt.builder().formattedTextLines(textLines()).printingRequired(true).build();
  }

  /**
   * Asks the cashier for the input the device request wants and waits for the answer, at most T2.
   */
  private Input askCashier(final TerminalOutputDelegate output) {
    final Input asked = deviceRequest.input();
    final String target = asked != null && asked.inDeviceTarget() != null ? asked.inDeviceTarget() : DeviceTarget.CASHIER_KEYBOARD.toString();
    final String command = asked != null ? asked.command() : null;
    final List<TextLine> lines = textLines();
    final Input[] answer = {new Input(target, ResultState.TIMED_OUT.toString(), null)};
    final CountDownLatch answered = new CountDownLatch(1);
    output.askCashierInput(new CashierInput(lines.isEmpty() ? null : lines.get(0).text(), lines,
            new CommandRequest(null, null, null, null, command)), new InputCallback() {
      @Override
      public void passInput(final CashierInputCallback callback) {
        final Object value = "GetConfirmation".equals(command) ? callback.booleanCommand()
                : "GetChar".equals(command) ? callback.charCommand() : callback.numberCommand();
        answer[0] = new Input(target, ResultState.SUCCESS.toString(), value);
        answered.countDown();
      }

      @Override
      public void abort() {
        answer[0] = new Input(target, ResultState.ABORTED.toString(), null);
        answered.countDown();
      }
    });
    try {
      answered.await(t2TimeoutInSeconds(), TimeUnit.SECONDS);
    } catch (final InterruptedException e) {
      MPALogging.log("Interrupted while waiting for cashier input " + e);
    }
    return answer[0];
  }
}
