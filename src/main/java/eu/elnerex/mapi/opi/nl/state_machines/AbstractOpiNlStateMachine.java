/*
 * Runs one OPI exchange with a payment terminal as a state machine over a shared
 * OpiNlStateMachineContext. It registers a listener on the communication delegate, sends an XML
 * service request, and then classifies each incoming terminal message. Device requests are routed
 * to display, printer, journal, audio or cashier-input handling and answered with device
 * responses. The matching service response is parsed, and the collected receipts are printed or
 * stored. Identification and signatures are then asked for, and a Result is handed to the
 * delegate. Subclasses supply the request, the response class and the identification and signature
 * decisions, and the nested builders must set the mapper, delegate and encoding before start.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.CashierInputCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.Param;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.AudioOutput;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.CommandRequest;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.TextlineFormatting;
import eu.elnerex.mapi.core.payment.receipt.Barcode;
import eu.elnerex.mapi.core.payment.receipt.Logo;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.util.AbstractBuilder;
import eu.elnerex.mapi.opi.core.util.OpiMessageAnalyzer;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.domain.LogLevel;
import eu.elnerex.mapi.opi.nl.domain.Logger;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.Command;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceipt;
import eu.elnerex.mapi.opi.nl.transfer_objects.OutDeviceTargetType;
import eu.elnerex.mapi.opi.nl.transfer_objects.OutResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Output;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.util.EaaModeMapper;
import eu.elnerex.mapi.opi.nl.util.IllegalXmlCharacterStripper;
import eu.elnerex.mapi.opi.nl.util.Workstation;
import eu.elnerex.mapi.opi.nl.xml.SimpleXmlMapper;

import org.apache.commons.lang3.ObjectUtils;

import java.util.Optional;
import java.util.stream.Collectors;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static eu.elnerex.mapi.core.RequestType.OUTPUT;
import static eu.elnerex.mapi.opi.core.util.UsefulMethods.notNull;
import static eu.elnerex.mapi.opi.nl.domain.LogLevel.DEBUG;
import static eu.elnerex.mapi.opi.nl.domain.LogLevel.TRACE;
import static eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType.*;
import static eu.elnerex.mapi.opi.nl.transfer_objects.DeviceResponse.buildAbortInput;
import static eu.elnerex.mapi.opi.nl.transfer_objects.DeviceResponse.buildOutput;
import static eu.elnerex.mapi.opi.nl.transfer_objects.OutDeviceTargetType.DELIVERY_BOX;
import static eu.elnerex.mapi.opi.nl.transfer_objects.OutResultType.SUCCESS;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * S is the concrete subclass itself, so the builders can return it, and R is the service response
 * type that handleServiceResponse parses and the subclass hooks receive.
 */
public abstract class AbstractOpiNlStateMachine<S extends AbstractOpiNlStateMachine<S, R>, R extends AbstractResponse>
        extends AbstractContextStateMachine<OpiNlStateMachineStateType, S, OpiNlStateMachineContext<R>> {

	/**
	 * Works on the raw XML text to tell device requests from service responses and to pull out
	 * request IDs and e-journal XML, before or instead of full mapping.
	 */
	private final OpiMessageAnalyzer opiMessageAnalyzer = new OpiMessageAnalyzer();

	protected OpiCommunicationDelegate communicationDelegate;
	/**
	 * The same charset encodes every outgoing XML string and decodes every incoming frame, so both
	 * sides must agree on it; the builder can replace the UTF-8 default.
	 */
	protected Charset characterEncoding = UTF_8;
	/**
	 * Starts from Workstation.id() and can be overridden by the builder. It is copied into the
	 * context in DETERMINING_WORKSTATION_ID; input responses read the context copy, while output
	 * and abort messages read this field.
	 */
	private String workstationId = Workstation.id();
	/**
	 * Set only while answering() runs a callback body on the current thread, so
	 * currentDeviceRequest() can answer the request a callback was created for rather than
	 * whatever request the context holds now.
	 */
	private final ThreadLocal<DeviceRequest> deferredDeviceRequest = new ThreadLocal<>();
	protected SimpleXmlMapper xmlMapper;
	private Logger logger;
	protected OpiConnectionManager socketManager;

	/**
	 * Builds the concrete service request from the context, for example from the payment a
	 * payment-flow builder stored there.
	 */
	protected abstract AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext<R> context);

	/**
	 * Decides after the service response is parsed whether ASKING_CUSTOMER_IDENTIFICATION runs
	 * before the signature step.
	 */
	protected abstract boolean requestCustomerIdentification(R serviceResponse);

	/**
	 * Checked in ASKING_SIGNATURE only when requestMerchantSignature returned false, so at most
	 * one signature is asked for.
	 */
	protected abstract boolean requestCustomerSignature(R serviceResponse);

	protected abstract boolean requestMerchantSignature(R serviceResponse);

	/**
	 * Passed to the XML mapper so the service response text is parsed into the subclass's own
	 * response type.
	 */
	protected abstract Class<R> getServiceResponseClass();

	public AbstractOpiNlStateMachine() {
		// Each machine gets a fresh context, which the builders then fill with delegate, payment,
		// terminal and language before start.
		super(new OpiNlStateMachineContext<>());
	}

	public Charset characterEncoding() {
		return characterEncoding;
	}

	public String workstationId() {
		return workstationId;
	}

	public SimpleXmlMapper xmlMapper() {
		return xmlMapper;
	}

	public Logger logger() {
		return logger;
	}

	@Override
	public void start() {
		nextState(REGISTERING_ON_VIRTUAL_SOCKET);
	}

	@Override
	protected void handleState(OpiNlStateMachineStateType type) {
		log(DEBUG, "Handling state: " + type);
		switch (type) {
		case REGISTERING_ON_VIRTUAL_SOCKET: {
			// The listener is registered before the service request is written, so a reply that
			// arrives right after the write already finds the listener.
			registerInternalOpiMessageListener();
			nextState(DETERMINING_WORKSTATION_ID);
			break;
		}
		case DETERMINING_WORKSTATION_ID: {
			context().workstationId(workstationId);
			nextState(SENDING_SERVICE_REQUEST);
			break;
		}
		case SENDING_SERVICE_REQUEST: {
			AbstractServiceRequest request = getServiceRequest(context());
			// EAA data is added only when a subclass overrides includeEaaData to return true.
			if (includeEaaData()) {
				EaaModeMapper.apply(request, context().terminal());
			}
			context().requestId(request.requestId()); // remember which request we sent
			String xml = xmlMapper.convertToString(request);
			log(TRACE, xml);
			communicationDelegate.write(xml.getBytes(characterEncoding));
			nextState(WAITING_FOR_TERMINAL_ANWSER);
			break;
		}
		case ABORT_REQUEST: {
			// Sends an abort request with an empty PosData. context().requestId is not updated
			// here, so incoming responses are still matched against the ID stored when the service
			// request was sent.
			ServiceRequest request = ServiceRequest.builder()
					.requestType(RequestType.ABORT_REQUEST.value())
					.workstationId(workstationId)
					.posData(new PosData())
					.build();
			String xml = xmlMapper.convertToString(request);
			log(TRACE, xml);
			communicationDelegate.write(xml.getBytes(characterEncoding));
			nextState(WAITING_FOR_TERMINAL_ANWSER);
			break;
		}
		case ANALYSING_NEW_TERMINAL_MESSAGE: {
			// Unit separators are stripped before the text is stored, because the analyzer, the
			// XML mapping in the later states and the e-journal extraction all read this stored
			// text.
			String xml = IllegalXmlCharacterStripper.stripUnitSeparators(new String(context().newTerminalMessage(), characterEncoding));
			context().newTerminalMessageText(xml);
			log(TRACE, xml);
			// Device requests only need some request ID to be processed, while service responses
			// must carry exactly the ID of our request. A device request without an ID requests no
			// state and is dropped.
			if (opiMessageAnalyzer.isDeviceRequest(xml)) {
				Optional<String> requestId = opiMessageAnalyzer.extractRequestId(xml);
				if (requestId.isPresent()) {
					nextState(PROCESSING_DEVICE_REQUEST);
				}
			} else {
				Optional<String> requestId = opiMessageAnalyzer.extractRequestId(xml);
				// process the service response of our request
				if (requestId.isPresent() && requestId.get().equals(context().requestId())) {
					nextState(PROCESSING_SERVICE_RESPONSE);
				} else {
					log(DEBUG, "Discarding message: not for this state machine (unmatched request ID " + requestId.orElse(null) + " )");
					break;
				}
			}
			break;
		}
		case PROCESSING_DEVICE_REQUEST: {
			// The parsed request is kept in the context, so every later output, input and printing
			// state reads the same request.
			DeviceRequest deviceRequest = xmlMapper.convertToInstance(context().newTerminalMessageText(), DeviceRequest.class);
			context().deviceRequest(deviceRequest);
			switch (deviceRequest.requestType()) {
			// Output requests are first routed by target. For every target except the delivery
			// box, handleDeviceRequest then also requests a success reply and a wait for the
			// terminal, so the delivery box gets no automatic reply here.
			case OUTPUT:
				nextState(PROCESSING_OUTPUT_DEVICE_REQUEST);
				if (!DELIVERY_BOX.equals(deviceRequest.output().outDeviceTarget())) {
					handleDeviceRequest();
				}
				break;
			case INPUT:
				// An input request that also carries an output requests both states, the input
				// state first and then the output routing.
				nextState(PROCESSING_INPUT_DEVICE_REQUEST);
				if (deviceRequest.output() != null) {
					nextState(PROCESSING_OUTPUT_DEVICE_REQUEST);
				}
				break;
			default:
				// A device response is requested before the exception is thrown for the
				// unsupported request type.
				handleDeviceRequest();
				throw new RuntimeException("DeviceRequest with requestType " + deviceRequest.requestType() + " is currently not supported");
			}
			break;
		}
		case PROCESSING_OUTPUT_DEVICE_REQUEST:
			// Routes by output target; a target not listed requests no state, so nothing is shown,
			// printed or stored for it.
			switch (context().deviceRequest().output().outDeviceTarget()) {
			case CASHIER_DISPLAY:
				nextState(PROCESSING_CASHIER_DISPLAY_OUTPUT);
				break;
			case JOURNAL_PRINTER:
				nextState(PROCESSING_JOURNAL_PRINTER_OUTPUT);
				break;
			case E_JOURNAL:
				nextState(PROCESSING_E_JOURNAL_OUTPUT);
				break;
			case CUSTOMER_DISPLAY:
				nextState(PROCESSING_CUSTOMER_DISPLAY_OUTPUT);
				break;
			case AUDIO_OUTPUT:
				nextState(PROCESSING_AUDIO_OUTPUT);
				break;
			case PRINTER:
				nextState(PROCESSING_PRINTER_OUTPUT);
				break;
			case DELIVERY_BOX:
				nextState(PROCESSING_DELIVERY_BOX_OUTPUT);
				break;
			default:
				break;
			}
			break;
		case PROCESSING_AUDIO_OUTPUT: {
			handleAudioOutput();
			break;
		}
		case PROCESSING_CASHIER_DISPLAY_OUTPUT: {
			handleDisplayCashier();
			break;
		}
		case PROCESSING_CUSTOMER_DISPLAY_OUTPUT: {
			handleCustomerDisplay();
			break;
		}
		case PROCESSING_PRINTER_OUTPUT: {
			// When an e-receipt is attached, its state is requested ahead of the ticket-type
			// state, so both are handled for the same request.
			if (context().deviceRequest().output().eReceipt() != null) {
				nextState(PROCESSING_E_RECEIPT_OUTPUT);
			}

			// Get value from TICKET_TYPE
			switch (context().deviceRequest().output().ticketType()) {
			case CUSTOMER_RECEIPT:
				nextState(PROCESSING_CUSTOMER_RECEIPT_PRINTER);
				break;
			case MERCHANT_RECEIPT:
				nextState(PROCESSING_MERCHANT_RECEIPT_PRINTER);
				break;
			case DCC_OFFER:
				nextState(PROCESSING_DCC_OFFER_PRINTER);
				break;
			default:
				throw new RuntimeException("DeviceRequest with ticketType " + context().deviceRequest().output().ticketType() + " is currently not supported");
			}
			break;
		}
		case PROCESSING_CUSTOMER_RECEIPT_PRINTER:
			handleProcessPrinterAndJournalOutputDeviceRequest();
			break;

		case PROCESSING_MERCHANT_RECEIPT_PRINTER: {
			// The merchant lines are only stored here; they are printed later from
			// PRINTING_RECEIPTS_AND_STORING_E_JOURNAL.
			List<TextLine> textLines = context().deviceRequest().output().textLines();
			context().merchantReceipt(textLines);
			break;
		}
		case PROCESSING_DCC_OFFER_PRINTER:
			handleProcessingDccOffer();
			break;
		case PROCESSING_JOURNAL_PRINTER_OUTPUT:
			handleProcessingJournalPrinter();
			break;
		case PROCESSING_E_JOURNAL_OUTPUT: {
			// The e-journal is cut out of the stored message text by the analyzer rather than
			// taken from the parsed DeviceRequest.
			String eJournalXml = opiMessageAnalyzer.retrieveEJournalXml(context().newTerminalMessageText());
			context().eJournal(eJournalXml);
			break;
		}
		case PROCESSING_DELIVERY_BOX_OUTPUT: {
			processDeliveryBoxOutput();
			break;
		}
		case PROCESSING_E_RECEIPT_OUTPUT: {
			processEReceipt();
			break;
		}
		case PROCESSING_INPUT_DEVICE_REQUEST: {
			Command command = context().deviceRequest().input().command();
			// Combines the joined display text (null when no line has text), the output lines as
			// core text lines and the command's lengths, timeout, unpredictable number and name
			// into the cashier prompt.
			Optional<CashierInput> optionalCashierInput = Optional.of(new CashierInput(processCashierDisplayOutputDeviceRequest().orElse(null),
					toCoreTextLines(context().deviceRequest().output().textLines()), new CommandRequest(command.minLength(), command.maxLength(), command.timeOut(), command.unpredicatableNumber(), command.command())));
			if (optionalCashierInput.isPresent()) {
				DeviceRequest tempDeviceRequest = context().deviceRequest(); // temporary register it to be used in answer method
				// The callback may fire after a newer device request has replaced
				// context().deviceRequest(). Wrapping the reply in answering(tempDeviceRequest, …)
				// makes it carry this request's ID and output target.
				context().delegate().askCashierInput(optionalCashierInput.get(), new InputCallback() {

					@Override
					public void passInput(CashierInputCallback callback) {
						answering(tempDeviceRequest, () -> {
							DeviceRequest deviceRequest = currentDeviceRequest();
							if (ObjectUtils.isNotEmpty(deviceRequest.input()) && ObjectUtils.isNotEmpty(deviceRequest.input().command())) {
								String command = deviceRequest.input().command().command();
								// Maps the command name to the matching callback value: GetAmount,
								// GetDecimals and GetMenu send the number, GetConfirmation the
								// boolean and GetChar the char. Other commands, and requests
								// without an input command, fall back to the plain success reply.
								switch (command) {
								case "GetAmount":
								case "GetDecimals":
								case "GetMenu":
									sendInputDeviceResponse(callback.numberCommand());
									break;
								case "GetConfirmation":
									sendInputDeviceResponse(callback.booleanCommand());
									break;
								case "GetChar":
									sendInputDeviceResponse(callback.charCommand());
									break;
								default:
									handleDeviceRequest();
									break;
								}
							} else {
								handleDeviceRequest();
							}
						});
					}

					@Override
					public void abort() {
						// Cancelling the prompt answers the same captured request with an input
						// response that carries abort input.
						answering(tempDeviceRequest, () -> sendAbortInputDeviceResponse());
					}
				});
				// The reply is written later from the callback, so the machine only waits for the
				// next terminal message here.
				nextState(WAITING_FOR_TERMINAL_ANWSER);
			}
			break;
		}
		case SENDING_DEVICE_RESPONSE: {
			handleSuccessDeviceResponse();
			break;
		}
		case PROCESSING_SERVICE_RESPONSE: {
			handleServiceResponse();
			break;
		}
		case PRINTING_RECEIPTS_AND_STORING_E_JOURNAL: {
			// Each collected item that is not null requests its own print or store state, in this
			// order: customer, merchant, journal, e-journal, DCC offer.
			if (notNull(context().customerReceipt())) {
				nextState(PRINTING_CUSTOMER_RECEIPT);
			}
			if (notNull(context().merchantReceipt())) {
				nextState(PRINTING_MERCHANT_RECEIPT);
			}
			if (notNull(context().journalReceipt())) {
				nextState(PRINTING_JOURNAL_RECEIPT);
			}
			if (notNull(context().eJournal())) {
				nextState(STORING_E_JOURNAL);
			}
			if (notNull(context().dccOffer())) {
				nextState(PRINTING_DCC_OFFER);
			}
			break;
		}
		case PRINTING_CUSTOMER_RECEIPT: {
			handlePrintCustomerReceipt();
			break;
		}
		case PRINTING_MERCHANT_RECEIPT: {
			handlePrintMerchantReceipt();
			break;
		}
		case PRINTING_JOURNAL_RECEIPT: {
			handlePrintJournalReceipt();
			break;
		}
		case STORING_E_JOURNAL: {
			handleStoreEJournal();
			break;
		}
		case PRINTING_DCC_OFFER: {
			handlePrintDccOffer();
			break;
		}
		case ASKING_CUSTOMER_IDENTIFICATION: {
			// The flow continues only when the delegate calls proceed, which moves on to the
			// signature decision.
			context().delegate().askCustomerIdentification(new Callback() {
				@Override
				public void proceed() {
					nextState(ASKING_SIGNATURE);
				}
			});
			break;
		}
		case ASKING_SIGNATURE: {
			// The merchant signature takes precedence; when neither signature is wanted, the
			// result is returned directly.
			if (requestMerchantSignature(context().serviceResponse())) {
				nextState(ASKING_MERCHANT_SIGNATURE);
			} else if (requestCustomerSignature(context().serviceResponse())) {
				nextState(ASKING_CUSTOMER_SIGNATURE);
			} else {
				nextState(RETURNING_RESULT);
			}
			break;
		}
		case ASKING_MERCHANT_SIGNATURE: {
			context().delegate().askMerchantSignature(new Callback() {
				@Override
				public void proceed() {
					nextState(RETURNING_RESULT);
				}
			});
			break;
		}
		case ASKING_CUSTOMER_SIGNATURE: {
			context().delegate().askCustomerSignature(new Callback() {
				@Override
				public void proceed() {
					nextState(RETURNING_RESULT);
				}
			});
			break;
		}
		case RETURNING_RESULT: {
			handleReturningResult();
			break;
		}
		case STOPPING_STATE_MACHINE: {
			notifyStopped();
			break;
		}
		default:
			break;
		}

	}

	protected void processEReceipt() {
		EReceipt eReceipt = context().deviceRequest().output().eReceipt();
		// The e-receipt is forwarded with its URL and status, and the third argument is left null.
		context().delegate().eReceipt(new EReceiptRequest(eReceipt.url(), eReceipt.status(), null));
	}

	protected void handleStoreEJournal() {
		context().delegate().storeEJournal(context().eJournal());
	}

	protected void handlePrintJournalReceipt() {
		PaymentReceipt paymentReceipt = PaymentReceipt.builder().formattedTextLines(convertTextlines(context().journalReceipt())).build();
		context().delegate().printJournalReceipt(paymentReceipt);
	}

	protected void handlePrintMerchantReceipt() {
		PaymentReceipt paymentReceipt = PaymentReceipt.builder()
				.formattedTextLines(convertTextlines(context().merchantReceipt()))
				.build();
		context().delegate().printMerchantReceiptAndSignature(paymentReceipt);
	}

	protected void handlePrintCustomerReceipt() {
		PaymentReceipt.PaymentReceiptBuilder paymentReceiptBuilder = PaymentReceipt.builder();

		// The logo and barcode stored from the printer request are added only when both the bitmap
		// and its data are present.
		if (context().logoBitmap() != null && context().logoBitmap().bitmapData() != null) {
			paymentReceiptBuilder.logo(new Logo(context().logoBitmap().name(), context().logoBitmap().bitmapData().bitmapData(), context().logoBitmap().bitmapData().bitmapHash()));
		}

		if (context().barcodeBitmap() != null && context().barcodeBitmap().bitmapData() != null) {
			paymentReceiptBuilder.barcode(new Barcode(context().barcodeBitmap().barcodeType(),
					context().barcodeBitmap().barcodeNr(),
					context().barcodeBitmap().bitmapData().bitmapData(),
					context().barcodeBitmap().bitmapData().bitmapHash()));
		}

		// printingRequired comes from the receiptCopies check made when the customer receipt was
		// stored.
		PaymentReceipt paymentReceipt = paymentReceiptBuilder
				.formattedTextLines(convertTextlines(context().customerReceipt()))
				.printingRequired(context().printCustomerReceipt())
				.build();
		context().delegate().printCustomerReceiptAndSignature(paymentReceipt);
	}

	protected void handlePrintDccOffer() {
		PaymentReceipt paymentReceipt = PaymentReceipt.builder().formattedTextLines(convertTextlines(context().dccOffer())).build();
		context().delegate().printDccOffer(paymentReceipt);
	}

	// Converts OPI text lines to core text lines
	protected List<eu.elnerex.mapi.core.payment.TextLine> convertTextlines(List<TextLine> receiptLines) {
		List<eu.elnerex.mapi.core.payment.TextLine> textLines = new ArrayList<>();
		if (receiptLines != null) {
			for (TextLine textLine : receiptLines) {
				textLines.add(new eu.elnerex.mapi.core.payment.TextLine(textLine.text(), TextlineFormatting.findByValue(textLine.height()), TextlineFormatting.findByValue(textLine.width()), textLine.menuItem()));
			}
		}
		return textLines;
	}

	protected void handleReturningResult() {
		// Get the service response
		AbstractResponse abstractResponse = context().serviceResponse();
		// Only an overall result equal to SUCCESS takes the success mapping; every other value,
		// including null, takes the failure mapping. The cast to R holds because
		// handleServiceResponse parsed the response with getServiceResponseClass.
		Result result; // Create a new payment result
		// Depending on the overall result we need a different mapping
		if (OverallResultType.SUCCESS.equals(abstractResponse.overallResultType())) {
			result = convertServiceResponseToSuccessResult((R)abstractResponse);
		} else {
			result = convertServiceResponseToFailureResult((R)abstractResponse);
		}
		context().delegate().onResult(result);
		// The machine stops right after the delegate receives the result.
		nextState(STOPPING_STATE_MACHINE);
	}

	private void registerInternalOpiMessageListener() {
		// Every incoming frame overwrites the previously stored message bytes and triggers a new
		// analysis.
		communicationDelegate.newMessage(new OpiCommunicationDelegate.MessageCallback() {
			@Override
			public void message(byte[] data) {
				context().newTerminalMessage(data);
				nextState(ANALYSING_NEW_TERMINAL_MESSAGE);
			}
		});
	}

	protected void handleDeviceRequest() {
		// Requests the success device response and then the wait for the next terminal message, in
		// that order.
		nextState(SENDING_DEVICE_RESPONSE);
		nextState(WAITING_FOR_TERMINAL_ANWSER);
	}

	protected void handleDisplayCashier() {
		// The individual lines are shown only to a Delegate, and only when the request has lines.
		// The joined text goes to the Delegate, or to the token delegate when there is none.
		if (context().delegate() != null && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
			context().delegate().showTerminalOutputLines(toCoreTextLines(context().deviceRequest().output().textLines()));
		}

		Optional<String> text = processCashierDisplayOutputDeviceRequest();
		if (text.isPresent()) {
			if (context().delegate() != null) {
				context().delegate().showTerminalOutput(Collections.singletonList(text.get()));
			} else if (context().tokenServiceDelegate() != null) {
				context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(text.get()));
			}
		}
	}

	protected void handleAudioOutput() {
		Output output = context().deviceRequest().output();
		if (output == null) {
			return; //nothing to do
		}
		List<eu.elnerex.mapi.core.payment.TextLine> coreTextLines = toCoreTextLines(output.textLines());
		// The language code of the output is mapped with LanguageCode.fromValue. A Delegate is
		// called directly, while token-flow playback is posted to the Android main loop through
		// AndroidMainLoopScheduler.
		AudioOutput playAudioRequest = new AudioOutput(coreTextLines, OutDeviceTargetType.AUDIO_OUTPUT.value(), LanguageCode.fromValue(output.languageCode()));

		if (context().delegate() != null) {
			context().delegate().playAudioOutput(playAudioRequest);
		} else if (context().tokenServiceDelegate() != null) {
			AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().playAudioOutput(playAudioRequest));
		}

	}

	protected void handleCustomerDisplay() {
		if (context().deviceRequest().hasCustomerDisplayOutput()) {
			// Either the main text or the sub text may be null when the output lacks it.
			context().delegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
		}
	}

	protected MainTextRequest customerDisplayMainText() {
		Output output = context().deviceRequest().output();
		if (output.mainText() != null) {
			return new MainTextRequest(output.mainText().text(), output.mainText().textID(), output.mainText().languageCode());
		} else {
			return null;
		}
	}

	protected DisplayTextRequest customerDisplaySubText() {
		Output output = context().deviceRequest().output();
		if (output.subText() != null) {
			return new DisplayTextRequest(output.subText().text());
		} else {
			return null;
		}
	}

	protected void processDeliveryBoxOutput() {
	}

	protected void handleServiceResponse() {
		R serviceResponse = xmlMapper.convertToInstance(context().newTerminalMessageText(), getServiceResponseClass());
		context().serviceResponse(serviceResponse);
		// The receipt printing state is requested before the identification or signature state, so
		// receipts collected from earlier device requests come out before those prompts.
		nextState(PRINTING_RECEIPTS_AND_STORING_E_JOURNAL);
		if (requestCustomerIdentification(serviceResponse)) {
			nextState(ASKING_CUSTOMER_IDENTIFICATION);
		} else {
			nextState(ASKING_SIGNATURE);
		}
	}

	/**
	 * Saves the current thread's value, installs the given request for the nested run and restores
	 * the saved value afterwards, even when the run throws. Nested calls therefore unwind
	 * correctly, and the outermost call removes the entry so no request stays attached to the
	 * thread.
	 */
	protected void answering(DeviceRequest deviceRequest, Runnable nested) {
		DeviceRequest deferred = deferredDeviceRequest.get();
		this.deferredDeviceRequest.set(deviceRequest);
		try {
			nested.run();
		} finally {
			if (deferred == null) {
				deferredDeviceRequest.remove();
			} else {
				deferredDeviceRequest.set(deferred);
			}
		}
	}

	protected DeviceRequest currentDeviceRequest() {
		// The request installed by answering() wins; outside a callback this is the request last
		// stored in the context.
		DeviceRequest deferred = deferredDeviceRequest.get();
		return deferred == null ? context().deviceRequest() : deferred;
	}

	protected void handleSuccessDeviceResponse() {
		DeviceRequest deviceRequest = currentDeviceRequest();
		// The reply always has request type OUTPUT and a SUCCESS result, and it echoes the
		// answered request's ID and output target.
		DeviceResponse response = DeviceResponse.builder()
				.requestType(OUTPUT.value())
				.output(buildOutput(deviceRequest.output().outDeviceTarget(), SUCCESS))
				.requestId(deviceRequest.requestId())
				.workstationId(workstationId)
				.overallResult(OverallResultType.SUCCESS.value())
				.build();
		String xml = xmlMapper.convertToString(response);
		log(TRACE, xml);
		communicationDelegate.write(xml.getBytes(characterEncoding));
	}

	protected void handleFailureDeviceResponse() {
		DeviceRequest deviceRequest = currentDeviceRequest();
		// Same shape as the success reply, but with FAILURE in both the output result and the
		// overall result.
		DeviceResponse deviceResponse = DeviceResponse.builder()
				.requestType(OUTPUT.value())
				.output(buildOutput(deviceRequest.output().outDeviceTarget(), OutResultType.FAILURE))
				.requestId(deviceRequest.requestId())
				.workstationId(workstationId())
				.overallResult(OverallResultType.FAILURE.value())
				.build();
		String xmlString = xmlMapper.convertToString(deviceResponse);
		log(TRACE, xmlString);
		communicationDelegate.write(xmlString.getBytes(characterEncoding));
	}

	private void sendAbortInputDeviceResponse() {
		DeviceRequest deviceRequest = currentDeviceRequest();
		// An input response whose input part carries abort input, while the output part still
		// reports SUCCESS for the request's target.
		DeviceResponse deviceResponse = DeviceResponse.builder()
				.requestType(RequestType.INPUT.value())
				.input(buildAbortInput())
				.output(buildOutput(deviceRequest.output().outDeviceTarget(), SUCCESS))
				.requestId(deviceRequest.requestId())
				.workstationId(context().workstationId())
				.overallResult(OverallResultType.SUCCESS.value())
				.build();
		String xmlString = xmlMapper.convertToString(deviceResponse);
		log(TRACE, xmlString);
		communicationDelegate.write(xmlString.getBytes(characterEncoding));
	}

	protected <T >void sendInputDeviceResponse(T value) {
		DeviceRequest deviceRequest = currentDeviceRequest();
		DeviceResponse response = DeviceResponse.builder()
				.requestType(RequestType.INPUT.value())
				.input(DeviceResponse.buildInput(value, deviceRequest.input().command().command()))
				.output(buildOutput(deviceRequest.output().outDeviceTarget(), SUCCESS))
				.requestId(deviceRequest.requestId())
				.workstationId(context().workstationId())
				.overallResult(OverallResultType.SUCCESS.value())
				.build();
		String xmlString = xmlMapper.convertToString(response);
		log(TRACE, xmlString);
		communicationDelegate.write(xmlString.getBytes(characterEncoding));
	}

	protected Optional<String> processCashierDisplayOutputDeviceRequest() {
		// Joins each non-null line text, trimmed and followed by a newline; for example, " A " and
		// "B" give "A\nB\n". When no line has text, the result is empty.
		StringBuilder sb = new StringBuilder();
		if (context().deviceRequest().output().textLines() != null) {
			for (TextLine textLine : context().deviceRequest().output().textLines()) {
				if (textLine.text() != null) {
					sb.append(textLine.text().trim());
					sb.append("\n");
				}
			}
		}
		return sb.length() > 0 ? Optional.of(sb.toString()) : Optional.empty();
	}

	public void log(LogLevel level, String description) {
		if (notNull(logger)) {
			logger.log(level, description);
		}
	}

	protected void handleProcessPrinterAndJournalOutputDeviceRequest() {
		// Printing is required when at least one receipt copy is requested
		boolean printCustomerReceiptRequired = context().deviceRequest().output().receiptCopies() > 0;
		// Store the customer receipt
		context().customerReceipt(context().deviceRequest().output().textLines());
		// Store the "printCustomerReceiptRequired" flag
		context().printCustomerReceipt(printCustomerReceiptRequired);

		// Logo and barcode are replaced only when this request carries them, so values from an
		// earlier request stay otherwise.
		if (context().deviceRequest().output().logoBitmap() != null) {
			context().logoBitmap(context().deviceRequest().output().logoBitmap());
		}

		if (context().deviceRequest().output().barcodeBitmap() != null) {
			context().barcodeBitmap(context().deviceRequest().output().barcodeBitmap());
		}

		// In a SubMenuStateMachine the customer receipt is printed right away as well.
		if (this instanceof SubMenuStateMachine && notNull(context().customerReceipt())) {
			handlePrintCustomerReceipt();
		}
	}

	/**
	 * The DCC offer is printed immediately, and not kept to be printed again with the receipts.
	 */
	protected void handleProcessingDccOffer() {
		context().dccOffer(context().deviceRequest().output().textLines());
		handlePrintDccOffer();
		context().dccOffer(null);
	}

	protected void handleProcessingJournalPrinter() {
		// Stores the journal lines; a later journal request replaces the earlier ones.
		context().journalReceipt(context().deviceRequest().output().textLines());
	}

	protected String getCardUIDFromCardServiceResponse(CardServiceResponse response) {
		String cardUid = null;
		// Joins the values of every param named RSVUID with no separator. One match gives its
		// value, no match gives an empty string, and a missing flexo or param list gives null.
		if (ObjectUtils.isNotEmpty(response.flexo()) && ObjectUtils.isNotEmpty(response.flexo().param())) {
			cardUid = response.flexo().param().stream()
					.filter(param -> param.name().equals("RSVUID"))
					.map(Param::value)
					.collect(Collectors.joining());
		}
		return cardUid;
	}

	protected Result convertServiceResponseToSuccessResult(R response) {
		return null;
	}

	protected Result convertServiceResponseToFailureResult(R response) {
		return null;
	}

	/**
	 * Default hook that leaves the service request without EAA data; subclasses return true to add
	 * it.
	 */
	protected boolean includeEaaData() {
		return false;
	}

	/**
	 * Same line mapping as convertTextlines, except that a null list gives
	 * Collections.emptyList(), which is immutable.
	 */
	private static List<eu.elnerex.mapi.core.payment.TextLine> toCoreTextLines(List<TextLine> textLines) {
		return textLines == null ? Collections.emptyList()
				: textLines.stream()
				.map(textLine -> new eu.elnerex.mapi.core.payment.TextLine(textLine.text(), TextlineFormatting.findByValue(textLine.height()), TextlineFormatting.findByValue(textLine.width()), textLine.menuItem()))
				.collect(Collectors.toList());
	}


	/**
	 * Each setter writes into the machine under construction held by AbstractBuilder and returns B
	 * for chaining. The language code and terminal go into the context rather than into fields.
	 */
	private static abstract class Builder<S extends AbstractOpiNlStateMachine<S, R>, B extends Builder<S, B, R>, R extends AbstractResponse> extends AbstractBuilder<S> {

		@SuppressWarnings("unchecked")
		public B characterEncoding(Charset val) {
			construction.characterEncoding = val;
			return (B) this;
		}

		@SuppressWarnings("unchecked")
		public B xmlMapper() {
			// Uses the shared SimpleXmlMapper instance instead of a caller-supplied mapper.
			construction.xmlMapper = SimpleXmlMapper.instance();
			return (B) this;
		}

		@SuppressWarnings("unchecked")
		public B xmlMapper(SimpleXmlMapper xmlMapper) {
			construction.xmlMapper = xmlMapper;
			return (B) this;
		}

		@SuppressWarnings("unchecked")
		public B opiCommunicationDelegate(OpiCommunicationDelegate delegate) {
			construction.communicationDelegate = delegate;
			return (B) this;
		}

		@SuppressWarnings("unchecked")
		public B socketManager(OpiConnectionManager socketManager) {
			construction.socketManager = socketManager;
			return (B) this;
		}

		@SuppressWarnings("unchecked")
		public B workstationId(String workstationId) {
			((AbstractOpiNlStateMachine<S, R>) construction).workstationId = workstationId;
			return (B) this;
		}

		@SuppressWarnings("unchecked")
		public B logger(Logger logger) {
			((AbstractOpiNlStateMachine<S, R>) construction).logger = logger;
			return (B) this;
		}

		@SuppressWarnings("unchecked")
		public B languageCode(LanguageCode languageCode) {
			construction.context().languageCode(languageCode);
			return (B) this;
		}

		@SuppressWarnings("unchecked")
		public B terminal(final ExternalTerminal terminal) {
			construction.context().terminal(terminal);
			return (B) this;
		}

	}

	/**
	 * A payment flow stores both the payment, which getServiceRequest can read, and the delegate
	 * that receives results, prompts and receipts.
	 */
	public static abstract class AbstractPaymentFlowBuilder<S extends AbstractOpiNlStateMachine<S, R>, B extends AbstractPaymentFlowBuilder<S, B, R>, R extends AbstractResponse> extends Builder<S, B, R> {

		@SuppressWarnings("unchecked")
		public B initialiseAsPaymentFlow(Payment payment, Delegate delegate) {
			construction.context().payment(payment);
			construction.context().delegate(delegate);
			return (B) this;
		}
	}

	/**
	 * An administration flow sets only the delegate and no payment.
	 */
	public static abstract class AbstractAdministrationFlowBuilder<S extends AbstractOpiNlStateMachine<S, R>, B extends AbstractAdministrationFlowBuilder<S, B, R>, R extends AbstractResponse> extends Builder<S, B, R> {

		@SuppressWarnings("unchecked")
		public B initialiseAsAdministrationFlow(Delegate delegate) {
			construction.context().delegate(delegate);
			return (B) this;
		}
	}

	/**
	 * A token flow sets only the token delegate, so display and audio output fall back to it
	 * wherever the handlers find no Delegate.
	 */
	public static abstract class AbstractTokenFlowBuilder<S extends AbstractOpiNlStateMachine<S, R>, B extends AbstractTokenFlowBuilder<S, B, R>, R extends AbstractResponse> extends Builder<S, B, R> {

		@SuppressWarnings("unchecked")
		public B initialiseAsTokenFlow(TokenDelegate tokenServiceDelegate) {
			construction.context().tokenServiceDelegate(tokenServiceDelegate);
			return (B) this;
		}
	}
}
