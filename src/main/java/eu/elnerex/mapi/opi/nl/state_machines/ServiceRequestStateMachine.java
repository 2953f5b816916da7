/*
 * Runs one administration ServiceRequest and turns the terminal's ServiceResponse into an
 * administration Result. The Builder stores a request type, an optional online agent request and a
 * pre-authorisation flag in fields, and getServiceRequest reads them to fill both the request and
 * the context's posData. On the way back, each response block goes through its own static mapper,
 * and each mapper returns null for a missing block, so that part of the Result stays empty.
 * Failures take the same path as successes, and identification and both signature prompts are
 * always declined.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.DisplayRequest;
import eu.elnerex.mapi.core.api.request.Flexo;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.request.TunnelRequest;
import eu.elnerex.mapi.core.api.response.CardSlotNo;
import eu.elnerex.mapi.core.api.response.CardStatus;
import eu.elnerex.mapi.core.api.response.result.DisplayResponse;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.api.response.result.TunnelResponse;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.FlexoParameter;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.BottomLineButton;
import eu.elnerex.mapi.opi.nl.transfer_objects.Button;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallStatus;
import eu.elnerex.mapi.opi.nl.transfer_objects.PreAuthorisationAdministration;
import eu.elnerex.mapi.opi.nl.transfer_objects.ReaderStatus;
import eu.elnerex.mapi.opi.nl.transfer_objects.ResponseCardCircuitCollection;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tunnel;
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;
import eu.elnerex.mapi.opi.nl.transfer_objects.WindowResponse;

import java.util.List;
import java.util.stream.Collectors;

/**
 * An administration ServiceRequest of one RequestType (status, card circuits, ticket reprint,
 * activation, startup, menu, online agent). The result carries the blocks the terminal answers
 * with: OverallStatus, CardCircuitCollection, Flexo, Tunnel, WindowResponse. Receipts printed on
 * the way (a ticket reprint) reach the delegate as in every machine.
 */
public class ServiceRequestStateMachine extends AbstractOpiNlStateMachine<ServiceRequestStateMachine, ServiceResponse> {

    /**
     * This field must be set through the Builder before the machine runs, because both request
     * building and the success log call value() on it.
     */
    private RequestType requestType;
    private OnlineAgentRequest onlineAgentRequest;
    /**
     * Only true has an effect: false leaves posData's flag as the context already had it.
     */
    private boolean requestListOfOpenPreAuthorisations;

    public static class Builder extends AbstractAdministrationFlowBuilder<ServiceRequestStateMachine, Builder, ServiceResponse> {

        public Builder requestType(RequestType requestType) {
            construction.requestType = requestType;
            return this;
        }

        /**
         * The flexo, screen and card command of an online agent request; null parts are not sent.
         */
        public Builder onlineAgentRequest(OnlineAgentRequest onlineAgentRequest) {
            construction.onlineAgentRequest = onlineAgentRequest;
            return this;
        }

        /**
         * Asks the terminal to answer with its open pre-authorisations as well.
         */
        public Builder requestListOfOpenPreAuthorisations(boolean requestListOfOpenPreAuthorisations) {
            construction.requestListOfOpenPreAuthorisations = requestListOfOpenPreAuthorisations;
            return this;
        }

        @Override
        protected ServiceRequestStateMachine createConstruction() {
            return new ServiceRequestStateMachine();
        }
    }

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        if (requestListOfOpenPreAuthorisations) {
            context.posData().requestListOfOpenPreAuthorisations(true);
        }
        ServiceRequest.ServiceRequestBuilder<?, ?> request = ServiceRequest.builder()
                .requestType(requestType.value())
                .workstationId(context.workstationId())
                .posData(context.posData());
        // The application ID and flexo request are copied as they come, while window and tunnel
        // below convert the display and tunnel requests to their wire forms.
        if (onlineAgentRequest != null) {
            request.applicationID(onlineAgentRequest.applicationId())
                    .flexo(onlineAgentRequest.flexoRequest())
                    .window(window(onlineAgentRequest.displayRequest()))
                    .tunnel(tunnel(onlineAgentRequest.tunnelRequest()));
        }
        return request.build();
    }

    private static Window window(DisplayRequest display) {
        if (display == null) {
            return null;
        }
        // A null button list stays null rather than becoming empty. Each button keeps its name and
        // value, and its key beep becomes the enum constant's name, or null. The bottom-line
        // button is wrapped by its name.
        return Window.builder()
                .targetWindow(display.name())
                .timeout(display.timeout())
                .delayedResponse(display.delayedResponse())
                .screenBeep(display.screenBeep())
                .displayLines(display.displayLines())
                .buttons(display.buttons() == null ? null : display.buttons().stream()
                        .map(button -> new Button(button.name(), button.keyBeep() != null ? button.keyBeep().name() : null, button.value()))
                        .collect(Collectors.toList()))
                .bottomLineButton(display.bottomLineButton() != null ? new BottomLineButton(display.bottomLineButton()) : null)
                .eReceiptUrl(display.eReceiptUrl())
                .build();
    }

    private static Tunnel tunnel(TunnelRequest tunnel) {
        if (tunnel == null) {
            return null;
        }
        // The card slot travels as its enum constant's name, or null when unset; tunnelResponse
        // maps the returned slot back through constant.
        return Tunnel.builder()
                .cardSlotNo(tunnel.cardSlotNo() != null ? tunnel.cardSlotNo().name() : null)
                .command(tunnel.command())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse response) {
        // The log entry is written before the Result is built, and failures are logged too,
        // because the failure conversion calls this method.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(requestType.value())
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // A missing block gives null for that part of the Result. The state is the overall
        // result's value, and the request type is echoed from the response.
        return Result.builder()
                .initialiseAsAdministrationResult(cardCircuits(response.cardCircuitCollection()))
                .terminalConfiguration(terminalConfiguration(response.overallStatus()))
                .withFlexoResponse(response.flexo())
                .flexoParameters(flexoParameters(response.flexo()))
                .withTunnel(tunnelResponse(response.tunnel()))
                .withDisplayResponse(displayResponse(response.windowResponse()))
                .withOpenPreAuthorisations(openPreAuthorisations(response.preAuthorisationAdministration()))
                .withRequestType(response.requestType())
                .withState(response.overallResultType().value())
                .build();
    }

    /**
     * A failure carries whatever blocks came with it; the state tells the outcome.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse response) {
        return convertServiceResponseToSuccessResult(response);
    }

    private static List<CardCircuits> cardCircuits(ResponseCardCircuitCollection collection) {
        // A missing collection or list gives null, which is distinct from an empty list; an empty
        // list maps to an empty list.
        if (collection == null || collection.cardCircuits() == null) {
            return null;
        }
        return collection.cardCircuits().stream()
                .map(circuit -> new CardCircuits(circuit.cardCircuit(), circuit.displayName(), circuit.module()))
                .collect(Collectors.toList());
    }

    private static List<OpenPreAuthorisation> openPreAuthorisations(PreAuthorisationAdministration administration) {
        if (administration == null || administration.preAuthorisationRecords() == null) {
            return null;
        }
        // Records without privateData are dropped, so three records with one lacking privateData
        // give two entries. A missing token item gives a null tracking token, and an empty
        // preAuthReferenceRequest Optional gives null.
        return administration.preAuthorisationRecords().stream()
                .filter(record -> record.privateData() != null)
                .map(record -> new OpenPreAuthorisation(record.privateData().tokenItem() == null ? null
                        : TrackingToken.builder().tokenPurpose(record.privateData().tokenItem().tokenPurpose())
                                .token(record.privateData().tokenItem().token()).build(),
                        record.privateData().preAuthReferenceRequest().orElse(null)))
                .collect(Collectors.toList());
    }

    private static TerminalConfiguration terminalConfiguration(OverallStatus status) {
        if (status == null) {
            return null;
        }
        // A printer status value that matches no PrinterStatusType is stored as null.
        TerminalConfiguration.TerminalConfigurationBuilder configuration = TerminalConfiguration.builder()
                .configurationName(status.configurationName())
                .configurationVersion(status.configurationVersion())
                .terminalState(status.terminalState())
                .terminalAction(status.terminalAction())
                .localPrinterStatus(PrinterStatusType.findByValue(status.localPrinterStatus()).orElse(null))
                .fullReport(status.fullReport());
        // Hardware and serial number are set only when the status has an identification block.
        if (status.identification() != null) {
            configuration.hardware(status.identification().hardware())
                    .serialNumber(status.identification().serialNumber());
        }
        if (status.readerStatusList() != null) {
            for (ReaderStatus reader : status.readerStatusList()) {
                eu.elnerex.mapi.core.api.response.result.ReaderStatus readerStatus =
                        eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(reader.getValue());
                // Reader names match without regard to case, so "Icc" counts as ICC. A null name
                // becomes the text "NULL" and, like any other unknown name, is skipped. When two
                // entries name the same reader, the later entry's status is kept.
                switch (String.valueOf(reader.getReader()).toUpperCase()) {
                    case "ICC" -> configuration.iccReaderStatus(readerStatus);
                    case "MAGSTRIPE" -> configuration.magstripeReaderStatus(readerStatus);
                    // Both spellings fill the same contactless reader property.
                    case "CTLS", "CONTACTLESS" -> configuration.ctlsReaderStatus(readerStatus);
                    default -> { }
                }
            }
        }
        return configuration.build();
    }

    /**
     * This mapper is package-private, unlike the others. A missing flexo or parameter list gives
     * null; otherwise each parameter keeps its name and value.
     */
    static List<FlexoParameter> flexoParameters(Flexo flexo) {
        if (flexo == null || flexo.param() == null) {
            return null;
        }
        return flexo.param().stream().map(param -> new FlexoParameter(param.name(), param.value())).collect(Collectors.toList());
    }

    private static TunnelResponse tunnelResponse(Tunnel tunnel) {
        if (tunnel == null) {
            return null;
        }
        // The card slot and card status texts are looked up with constant, and text that matches
        // no constant gives null; the tunnel's response text is passed on unchanged.
        return new TunnelResponse(constant(CardSlotNo.class, tunnel.cardSlotNo()), tunnel.response(), constant(CardStatus.class, tunnel.cardStatus()));
    }

    private static DisplayResponse displayResponse(WindowResponse window) {
        if (window == null) {
            return null;
        }
        // The pressed button is the window button if one was pressed, else the bottom-line button,
        // else null. The result text goes through ResultState.from.
        return DisplayResponse.builder()
                .name(window.name())
                .result(ResultState.from(window.result()))
                .nameOfPressedButton(window.buttonPressed() != null ? window.buttonPressed().name()
                        : window.bottomLineButtonPressed() != null ? window.bottomLineButtonPressed().name() : null)
                .build();
    }

    /**
     * The constant whose name, without underscores, is the wire text: "NotPresent" gives NOT_PRESENT.
     */
    private static <E extends Enum<E>> E constant(Class<E> type, String text) {
        // Constants are tried in declaration order and the first match wins. A null text matches
        // none, because equalsIgnoreCase returns false for null, so the result is null.
        for (E constant : type.getEnumConstants()) {
            // Underscores are removed only from the constant's name, so wire text that itself
            // contains an underscore never matches a constant that has one.
            if (constant.name().replace("_", "").equalsIgnoreCase(text)) {
                return constant;
            }
        }
        return null;
    }

    /**
     * Administration requests never ask for identification or signatures.
     */
    @Override
    protected boolean requestCustomerIdentification(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestCustomerSignature(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(ServiceResponse serviceResponse) {
        return false;
    }
}
