/*
 * Builds outbound service requests for a payment terminal, with one static factory per operation.
 * Each factory returns a ServiceRequest carrying a request type, a fresh request id, the
 * workstation id and, for most operations, private data. The synchronized factories first call
 * initialiseRequestObjects() to get a new request and an empty private-data builder in the shared
 * static fields, then set the common fields. The add* helpers then copy terminal settings into
 * that builder and rebuild privateData. showSales, getStatus and elmeExecuteCronJobs instead build
 * a local request through initServiceRequestWithTerminalInfo and never touch the static fields.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.response.result.privateData.DefaultPrivateData;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.SalesType;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationType;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ServiceRequest")
public class ServiceRequest extends Request {

    /**
     * Shared scratch state for the factory methods. initialiseRequestObjects() replaces both
     * fields at the start of every factory that uses them, and those factories are synchronized,
     * so two threads never build on the same fields at once. The helper methods read
     * privateDataBuilder, so they are only meaningful after that reset.
     */
    private static DefaultPrivateData.DefaultPrivateDataBuilder privateDataBuilder;
    private static ServiceRequest request;

    /**
     * Optional XML attribute; of these factories only showSales sets it, so every other request
     * leaves it null.
     */
    @Attribute(name = "SalesType", required = false)
    protected SalesType salesType;

    public SalesType getSalesType() {
        return salesType;
    }

    /**
     * Private data ends up holding just the terminal's password level, or no value when the
     * terminal has none.
     */
    public static synchronized ServiceRequest login(final String workstationId, final SocketMode mode, final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestType = RequestType.LOGIN;
        request.posData = new POSData();
        // The text "true" only for SocketMode.SINGLE; a null or any other mode gives "false",
        // because equals is called on the constant rather than on mode.
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    /**
     * Builds the same fields as login, differing only in the request type.
     */
    public static synchronized ServiceRequest repeatLastMessage(final String workstationId, final SocketMode mode, final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestType = RequestType.REPEAT_LAST_MESSAGE;
        request.posData = new POSData();
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    /**
     * The request type comes from the given ReconciliationType, so a null type throws a
     * NullPointerException here.
     */
    public static synchronized ServiceRequest reconciliation(final String workstationId, final SocketMode mode, final ExternalTerminal terminal, ReconciliationType type) {
        initialiseRequestObjects();
        request.requestType = type.requestType();
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.posData = new POSData();
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        // Each helper adds its value to the same builder and rebuilds privateData, so the last
        // build holds everything added. A terminal with an email address, a password level and a
        // receipt mode ends with all three in private data, while missing ones are skipped.
        addMerchantEmailAddress(request, terminal);
        addPasswordLevelToRequest(request, terminal);
        addReceiptMode(request, terminal);
        return request;
    }

    /**
     * Adds the password level and then the merchant email address; because the builder
     * accumulates, the final privateData holds whichever of the two the terminal has.
     */
    public static synchronized ServiceRequest initialisation(final String workstationId, final SocketMode mode, final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestType = RequestType.INITIALISATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.posData = new POSData();
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);
        addMerchantEmailAddress(request, terminal);
        return request;
    }

    /**
     * Same fields as login with the request type CHECK_PASSWORD.
     */
    public static synchronized ServiceRequest checkPassword(final String workstationId, final SocketMode mode, final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestType = RequestType.CHECK_PASSWORD;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.posData = new POSData();
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    /**
     * Same fields as login with the request type STATUS_QUERY.
     */
    public static synchronized ServiceRequest cardReaderStatus(final String workstationId, final SocketMode mode, final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestType = RequestType.STATUS_QUERY;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.posData = new POSData();
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    /**
     * An ADMINISTRATION request whose private data is the fixed inner string type=Startup; no
     * password level is added.
     */
    public static synchronized ServiceRequest startup(final String workstationId, final SocketMode mode, final ExternalTerminal terminal) {
        initialiseRequestObjects();

        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.posData = new POSData();
        request.privateData = PrivateDataInnerString.builder().innerContent("type=Startup").build();

        return request;
    }

    /**
     * Private data comes from a fresh builder holding only the given TMS value, not from the
     * shared privateDataBuilder, so no terminal settings are included.
     */
    public static synchronized ServiceRequest callTMS(final String workstationId, final SocketMode mode, final ExternalTerminal terminal, final String tmsValue) {
        initialiseRequestObjects();

        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.posData = new POSData();
        request.privateData = DefaultPrivateData.builder().callTMS(tmsValue).build();

        return request;
    }

    /**
     * Sends an ADMINISTRATION request whose private data carries the factorySettings entry.
     * resetToFactorySettings instead uses the FACTORY_RESET request type and sets no private data.
     */
    public static synchronized ServiceRequest factoryReset(final String workstationId, final SocketMode mode, final ExternalTerminal terminal) {
        initialiseRequestObjects();

        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.privateData = DefaultPrivateData.builder().factorySettings("").build();

        return request;
    }

    /**
     * Takes no terminal, so no password level or other private data is set here.
     */
    public static synchronized ServiceRequest resetToFactorySettings(final String workstationId, final SocketMode mode) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.FACTORY_RESET;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.posData = new POSData();
        return request;
    }

    /**
     * The caller picks the request type; only the password level is added as private data.
     */
    public static synchronized ServiceRequest terminalOperation(final String workstationId, final SocketMode mode, final ExternalTerminal terminal, final RequestType requestType) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = requestType;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    /**
     * The parameter named request shadows the static field, so the request being built is always
     * written as ServiceRequest.request, while the bare name means the incoming command. Renaming
     * either one changes which object each line touches. agent must be non-null, because its
     * description is read unconditionally.
     */
    public static synchronized ServiceRequest onlineAgent(final String workstationId, final SocketMode mode, final ExternalTerminal terminal, final TerminalCommandRequest request, final Agent agent) {
        initialiseRequestObjects();
        ServiceRequest.request.requestId = Id.generate();
        ServiceRequest.request.workstationId = workstationId;
        ServiceRequest.request.requestType = RequestType.ONLINE_AGENT;
        ServiceRequest.request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        ServiceRequest.request.agent = agent.description();

        // A null command still yields a request; the freshly reset builder is then built with no
        // values.
        if (request != null) {
            if (request.totalAmount() != null) {
                // Copies only the amount value and the currency code into a new TotalAmount. For
                // example, 12.50 with currency code EUR gives a TotalAmount with text 12.50 and
                // Currency EUR, and its other attributes null.
                ServiceRequest.request.totalAmount = TotalAmount.builder().amount(request.totalAmount().value()).currency(request.totalAmount().getCurrency().getCurrencyCode()).build();
            }
            if (request.reducedTaxAmount() != null) {
                privateDataBuilder.reducedTaxAmount(request.reducedTaxAmount().value());
            }
            // Prepaid card and serial number are added only when non-null and non-empty.
            if (StringUtils.isNotEmpty(request.prepaidCard())) {
                privateDataBuilder.prepaidCard(request.prepaidCard());
            }
            if (StringUtils.isNotEmpty(request.serialNumber())) {
                privateDataBuilder.serialNumber(request.serialNumber());
            }
        }
        // Built once after all the optional values, so private data includes each one added above;
        // no password level is added on this path.
        ServiceRequest.request.privateData = privateDataBuilder.build();
        return ServiceRequest.request;
    }

    /**
     * Like terminalOperation with the request type fixed to SERVICE_MENU.
     */
    public static synchronized ServiceRequest serviceMenu(final String workstationId, final SocketMode mode, final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.SERVICE_MENU;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    /**
     * elmePath selects the menu item and is stored unchanged, including when it is null.
     */
    public static synchronized ServiceRequest retrieveTerminalMenuItem(final String workstationId, final SocketMode mode, final ExternalTerminal terminal, final String elmePath) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.MENU;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.elmePath = elmePath;
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    /**
     * Like startup, an ADMINISTRATION request told apart only by its fixed inner-string private
     * data.
     */
    public static synchronized ServiceRequest oamServerApplications(final String workstationId, final SocketMode mode, final ExternalTerminal terminal) {
        initialiseRequestObjects();

        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.posData = new POSData();
        request.privateData = PrivateDataInnerString.builder().innerContent("ListOfOAMServerApps").build();

        return request;
    }

    /**
     * Same fields as login with the request type ELME_VERSION_INFO.
     */
    public static synchronized ServiceRequest elmeVersionInfo(final String workstationId, final SocketMode mode, final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ELME_VERSION_INFO;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.posData = new POSData();
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    /**
     * Private data carries only the description of the given operation type; a null type throws a
     * NullPointerException.
     */
    public static synchronized ServiceRequest terminalAdministrationOperation(final String workstationId, final SocketMode mode, final ExternalTerminal terminal, final TerminalAdministrationOperationType type) {
        initialiseRequestObjects();

        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(mode));
        request.posData = new POSData();
        request.privateData = DefaultPrivateData.builder().type(type.description()).build();

        return request;
    }

    /**
     * Not synchronized, since it builds its own local request and never reads or writes the shared
     * static fields; salesType may be null.
     */
    public static ServiceRequest showSales(final ExternalTerminal terminal, final SalesType salesType) {
        final ServiceRequest request = initServiceRequestWithTerminalInfo(terminal);
        request.requestType = RequestType.SHOW_SALES;
        // Replaces the id already generated by initServiceRequestWithTerminalInfo, so the later
        // value is the one sent.
        request.requestId = Id.generate();
        request.salesType = salesType;
        return request;
    }

    public static ServiceRequest getStatus(final ExternalTerminal terminal) {
        final ServiceRequest request = initServiceRequestWithTerminalInfo(terminal);
        request.requestType = RequestType.GET_STATUS;
        request.requestId = Id.generate();
        // getPosData() is non-null here because the helper always assigns posData.
        request.getPosData().setFullReport(false);
        return request;
    }

    /**
     * Carries only the terminal information and the request type, with no private data.
     */
    public static ServiceRequest elmeExecuteCronJobs(final ExternalTerminal terminal) {
        final ServiceRequest request = initServiceRequestWithTerminalInfo(terminal);
        request.requestType = RequestType.ELME_EXECUTE_CRON_JOBS;
        request.requestId = Id.generate();
        return request;
    }

    /**
     * Creates a new request whose POSData carries the terminal's language code when one is set;
     * terminal must be non-null. The workstation id is copied only when it is non-null and
     * non-empty, and otherwise left unset. elmeTunnelCallback is never set on this path.
     */
    private static ServiceRequest initServiceRequestWithTerminalInfo(final ExternalTerminal terminal) {
        final ServiceRequest request = new ServiceRequest();
        final POSData.POSDataBuilder builder = POSData.builder();
        if (terminal.languageCode() != null) {
            builder.languageCode(terminal.languageCode().value());
        }
        if (ObjectUtils.isNotEmpty(terminal.workstationId())) {
            request.workstationId = terminal.workstationId();
        }
        request.posData = builder.build();
        request.requestId = Id.generate();
        return request;
    }

    /**
     * Must run first in each synchronized factory. A new request and an empty builder per call
     * keep values from an earlier call out of this one, and stop a later call from changing a
     * request already returned.
     */
    private static void initialiseRequestObjects() {
        request = new ServiceRequest();
        privateDataBuilder = DefaultPrivateData.builder();
    }

    /**
     * Adds the password level when the terminal has one, then always rebuilds privateData from the
     * whole builder, replacing whatever the request held before.
     */
    private static void addPasswordLevelToRequest(final ServiceRequest request, final ExternalTerminal terminal) {
        if (terminal.passwordLevel() != null) {
            privateDataBuilder.passwordLevel(terminal.passwordLevel().value());
        }
        request.privateData = privateDataBuilder.build();
    }

    /**
     * StringUtils.isNotEmpty skips both null and empty addresses; privateData is rebuilt either
     * way.
     */
    private static void addMerchantEmailAddress(final ServiceRequest request, final ExternalTerminal terminal) {
        if (StringUtils.isNotEmpty(terminal.merchantEmailAddress())) {
            privateDataBuilder.merchantEmailAddress(terminal.merchantEmailAddress());
        }
        request.privateData = privateDataBuilder.build();
    }

    /**
     * The receipt mode goes in as its enum constant name.
     */
    private static void addReceiptMode(final ServiceRequest request, final ExternalTerminal terminal) {
        if (terminal.receiptMode() != null) {
            privateDataBuilder.receiptMode(terminal.receiptMode().name());
        }
        request.privateData = privateDataBuilder.build();
    }
}
