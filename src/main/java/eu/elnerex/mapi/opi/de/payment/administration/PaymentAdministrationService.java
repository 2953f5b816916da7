/*
 * Turns administration requests for a payment terminal into runs of per-operation state machines.
 * Each public entry point forwards to a private helper. That helper logs an INITIATED terminal
 * action through ElkLogger, builds a machine from the shared serializer and a terminal service
 * from opiServiceFactory, and hands the machine's start call to the inherited run together with a
 * label. Overloads for the three delegate types converge on the same helpers, because every one of
 * those delegates is passed where a TerminalDelegate is expected. Payment recovery is the one
 * chained flow: it repeats the last message, then fetches the last ticket, through a proxy
 * delegate that remembers the first payment result.
 */
package eu.elnerex.mapi.opi.de.payment.administration;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.OpiDEApi;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.request.RecoverPaymentRequest;
import eu.elnerex.mapi.core.api.request.RetrieveLastTicketRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.AudioOutput;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReadResult;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.SalesType;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.api.administration.OpiAdministrationApi;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.core.BaseService;
import eu.elnerex.mapi.opi.core.OpiServiceFactory;
import eu.elnerex.mapi.opi.core.OpiServiceFactoryImpl;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;
import eu.elnerex.mapi.opi.de.payment.CardReadStateMachine;
import eu.elnerex.mapi.opi.de.payment.PaymentService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.callTMS.CallTMSStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.checkPassword.CheckPasswordStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.elmeVersionInfo.ElmeVersionInfoStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.factoryReset.FactoryResetStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.factoryReset.ResetToFactorySettingsStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.initialisation.InitialisationStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.oamServerApplications.OAMServerApplicationsStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationType;
import eu.elnerex.mapi.opi.de.payment.administration.repeat.RepeatLastPaymentStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.retrieveTerminalMenuItem.RetrieveTerminalMenuItemStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.serviceMenu.ServiceMenuStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.startup.StartUpStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.status.CardReaderStatusStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.status.LoginStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.terminalOperation.TerminalOperationStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.ticket.RetrieveLastTicketStateMachine;

import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both the core OPI DE API and the OPI administration API on one object. Several
 * operations appear once per interface with a different delegate type, and each pair is routed to
 * the same private helper. The socketFactory and serializer used throughout are inherited from
 * BaseService.
 */
public class PaymentAdministrationService extends BaseService implements OpiDEApi, OpiAdministrationApi {

    /**
     * Supplies the terminal service that each state machine talks through. Every helper calls
     * forTerminal, except the Mifare UID read, which calls forTerminalCached.
     */
    private final OpiServiceFactory opiServiceFactory;
    /**
     * Wait between receiving a matching repeated payment result and asking the terminal for the
     * last ticket during recovery.
     */
    private static final int RECOVER_PAYMENT_RETRIEVE_LAST_TICKET_DELAY_MILLIS = 2000;

    /**
     * Shared object handed out by instance(). It is set on the first call and returned unchanged
     * on every later call.
     */
    private static PaymentAdministrationService instance;


    /**
     * Uses the XmlSerializer singleton and a new OpiServiceFactoryImpl. The socket and terminal
     * client factories are whatever BaseService's one-argument constructor sets up.
     */
    public PaymentAdministrationService() {
        super(XmlSerializer.instance());
        this.opiServiceFactory = new OpiServiceFactoryImpl();
    }


    /**
     * Lazily builds the shared service with the no-argument constructor. Objects built through the
     * package-private constructor are never stored here, so their injected factories do not affect
     * this shared one.
     */
    public static PaymentAdministrationService instance() {
        if(instance == null) {
            instance = new PaymentAdministrationService();
        }
        return instance;
    }

    /**
     * Lets code in this package supply its own socket, service and terminal client factories. The
     * socket factory goes to BaseService and comes back as the socketFactory passed to every
     * forTerminal call.
     */
    PaymentAdministrationService(SocketFactory socketFactory, OpiServiceFactory serviceFactory, TerminalClientFactory terminalClientFactory) {
        super(XmlSerializer.instance(), socketFactory, terminalClientFactory);
        this.opiServiceFactory = serviceFactory;
    }

    /**
     * Despite the name, this runs the login machine, exactly as login() does. getStatus instead
     * sends a generic service request.
     */
    @Override
    public void status(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnLogin(terminal, terminalDelegate);
    }

    @Override
    public void getStatus(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        // Logged before the machine exists, so the INITIATED entry is written even if building the
        // machine throws.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        // Sends the getStatus service request through the generic service-request machine. The run
        // label "LogStatus" is the same label returnLogin uses, so the two cannot be told apart by
        // label.
        OPIDEServiceRequestStateMachine stateMachine = new OPIDEServiceRequestStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                terminal,
                ServiceRequest.getStatus(terminal));
        run(() -> stateMachine.start(terminalDelegate), "LogStatus");
    }

    /**
     * Repeats the last payment result through RepeatLastPaymentStateMachine, not the
     * service-message path below.
     */
    @Override
    public void repeatLastMessage(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnLastMessage(terminal, terminalDelegate);
    }

    @Override
    public void repeatLastServiceMessage(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("Repeat last service message")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        // Builds a repeat-last-message service request from the terminal's workstation id in
        // SINGLE socket mode. This is a different machine and request from repeatLastMessage.
        OPIDEServiceRequestStateMachine machine = new OPIDEServiceRequestStateMachine(
                serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal,
                ServiceRequest.repeatLastMessage(terminal.workstationId(), SocketMode.SINGLE, terminal)
        );
        run(() -> machine.start(terminalDelegate), "RepeatLastServiceMessage");
    }

    @Override
    public void reprintLastTicket(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        // Goes straight to returnLastTicket with a freshly constructed request, which carries no
        // STAN, unlike the request the recovery proxy builds.
        returnLastTicket(terminal, new RetrieveLastTicketRequest(), terminalDelegate);
    }

    @Override
    public void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        // Overload resolution picks the three-argument public retrieveLastTicket, which also ends
        // in returnLastTicket. reprintLastTicket and retrieveLastTicket therefore do the same
        // work.
        retrieveLastTicket(terminal, new RetrieveLastTicketRequest(), terminalDelegate);
    }

    /**
     * Administration-API variant of status. It also runs the login machine.
     */
    @Override
    public void status(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        returnLogin(terminal, delegate);
    }

    @Override
    public void callTMS(ExternalTerminal terminal, TerminalDelegate terminalDelegate, String tmsParameter) {
        // The TMS parameter is not checked here and goes unchanged into the CallTMSStateMachine
        // constructor.
        returnCallTMS(terminal, terminalDelegate, tmsParameter);
    }

    @Override
    public void checkPassword(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnCheckPassword(terminal, terminalDelegate);
    }

    /**
     * Uses the deprecated FactoryResetStateMachine helper. resetToFactorySettings uses
     * ResetToFactorySettingsStateMachine, but both call factoryReset on their machine and run
     * under the label "FactoryReset".
     */
    @Override
    public void factoryReset(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnFactoryReset(terminal, terminalDelegate);
    }

    @Override
    public void resetToFactorySettings(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnResetToFactorySettings(terminal, terminalDelegate);
    }

    @Override
    public void terminalCommand(ExternalTerminal terminal, TerminalDelegate terminalDelegate, TerminalCommandRequest terminalCommandRequest, Agent agent) {
        // Runs the terminal command for the given agent. The agent's description names both the
        // log entry and the run.
        doOnlineAgent(terminal, terminalDelegate, terminalCommandRequest, agent);
    }

    @Override
    public void terminalOperation(ExternalTerminal terminal, TerminalDelegate terminalDelegate, TerminalOperationType type) {
        // Converts by name. The operation type's toString must match a name that
        // RequestType.valueOf accepts, otherwise the conversion fails before anything is logged or
        // run.
        doTerminalOperation(terminal, terminalDelegate, RequestType.valueOf(type.toString()));
    }

    @Override
    public void terminalAdministrationOperation(ExternalTerminal terminal, TerminalDelegate terminalDelegate, TerminalAdministrationOperationType type) {
        // Passes the administration type itself rather than a RequestType.
        // TerminalOperationStateMachine has a constructor for each of the two kinds.
        doTerminalAdministrationOperation(terminal, terminalDelegate, type);
    }

    /**
     * Administration-API overload. It ends in the same repeat-last-payment machine as the
     * TerminalDelegate version.
     */
    @Override
    public void repeatLastMessage(ExternalTerminal terminal, PaymentAdministrationDelegate terminalDelegate) {
        returnLastMessage(terminal, terminalDelegate);
    }

    @Override
    public void reprintLastTicket(ExternalTerminal terminal, PaymentAdministrationDelegate terminalDelegate) {
        // Same path as the TerminalDelegate reprintLastTicket: a new empty request into the
        // three-argument retrieveLastTicket.
        retrieveLastTicket(terminal, new RetrieveLastTicketRequest(), terminalDelegate);
    }

    /**
     * The delegate here is the fully qualified eu.elnerex.mapi.opi.PaymentAdministrationDelegate,
     * which is a different type from the imported PaymentAdministrationDelegate. Both are accepted
     * where a TerminalDelegate is expected.
     */
    @Override
    public void repeatLastPaymentResult(ExternalTerminal terminal,
                                        eu.elnerex.mapi.opi.PaymentAdministrationDelegate terminalDelegate) {
        returnLastMessage(terminal, terminalDelegate);
    }

    @Override
    public void reprintLastTicket(ExternalTerminal terminal,
                                  eu.elnerex.mapi.opi.PaymentAdministrationDelegate terminalDelegate) {
        retrieveLastTicket(terminal, new RetrieveLastTicketRequest(), terminalDelegate);
    }

    /**
     * Both startup overloads end in doStartup. Only the delegate type differs.
     */
    @Override
    public void startup(ExternalTerminal terminal,
                        eu.elnerex.mapi.opi.PaymentAdministrationDelegate terminalDelegate) {
        doStartup(terminal, terminalDelegate);
    }

    @Override
    public void startup(ExternalTerminal terminal, TerminalDelegate delegate) {
        doStartup(terminal, delegate);
    }

    /**
     * The third status overload. Like the other two, it runs the login machine.
     */
    @Override
    public void status(ExternalTerminal terminal,
                       eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        returnLogin(terminal, delegate);
    }

    /**
     * Reconciliation with closure uses PERIOD_CLOSING, the same type periodClosing uses.
     */
    @Override
    public void reconciliationWithClosure(ExternalTerminal terminal,
                                          PaymentAdministrationDelegate delegate) {
        doReconciliation(terminal, delegate, ReconciliationType.PERIOD_CLOSING);
    }

    @Override
    public void reconciliationWithClosure(ExternalTerminal terminal, TerminalDelegate delegate) {
        doReconciliation(terminal, delegate, ReconciliationType.PERIOD_CLOSING);
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        doReconciliation(terminal, terminalDelegate, ReconciliationType.PERIOD_CLOSING);
    }

    /**
     * Partial closing differs from periodClosing only in the ReconciliationType given to the
     * machine and its log text.
     */
    @Override
    public void partialPeriodClosing(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        doReconciliation(terminal, terminalDelegate, ReconciliationType.PARTIAL_PERIOD_CLOSING);
    }

    /**
     * A transaction overview is a reconciliation run with TRANSACTION_OVERVIEW, not a separate
     * machine.
     */
    @Override
    public void transactionOverview(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        doReconciliation(terminal, terminalDelegate, ReconciliationType.TRANSACTION_OVERVIEW);
    }

    /**
     * Reprinting the closing ticket is a generic terminal operation with a fixed RequestType, not
     * a reconciliation. Its log label therefore comes from the type's value.
     */
    @Override
    public void ticketReprintPeriodClosing(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        doTerminalOperation(terminal, terminalDelegate, RequestType.TICKET_REPRINT_RECONCILIATION_WITH_CLOSURE);
    }

    /**
     * Both initialisation overloads run the same InitialisationStateMachine through doInitialise.
     */
    @Override
    public void initialisation(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        doInitialise(terminal, delegate);
    }

    @Override
    public void initialisation(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        doInitialise(terminal, terminalDelegate);
    }

    /**
     * Builds a recovery request holding only the payment request id. No STAN is set here, so the
     * later ticket request is built from whatever paymentSTAN this request reports.
     */
    @Override
    public void recoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate delegate) {
        recoverPayment(terminal, RecoverPaymentRequest.builder().paymentRequestId(paymentRequestId).build(), delegate);
    }

    @Override
    public void recoverPayment(ExternalTerminal terminal, RecoverPaymentRequest recoverPaymentRequest, TerminalDelegate terminalDelegate) {
        // With cutPreviousConnection set, the ongoing payment on the shared PaymentService is
        // cancelled first. Recovery then starts 1000 ms later on a daemon timer thread, so this
        // method returns before recovery begins. Without the flag, recovery starts at once.
        if (terminal.cutPreviousConnection()) {
            // Give the cancelled payment a moment to close before recovering
            PaymentService.instance().cancelOngoingPayment();
            new Timer(true).schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            doRecoverPayment(terminal, recoverPaymentRequest, terminalDelegate);
                        }
                    },
                    1000
            );
        } else {
            // Without cutPreviousConnection, recovery is started on the calling thread with
            // nothing cancelled first.
            doRecoverPayment(terminal, recoverPaymentRequest, terminalDelegate);
        }
    }

    /**
     * Reads only the UID of a Mifare card and reports it through a TokenDelegate.
     */
    @Override
    public void readMifareUID(ExternalTerminal terminal, TokenDelegate delegate) {
        returnMifareUID(terminal, delegate);
    }

    @Override
    public void cardReaderStatus(final ExternalTerminal terminal,
                                 final CardReaderStatusDelegate delegate) {
        // The card reader status machine takes no request object. Its result goes to a
        // CardReaderStatusDelegate rather than a TerminalDelegate.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card reader status")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final CardReaderStatusStateMachine machine =
                new CardReaderStatusStateMachine(serializer,
                        opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
                        @Override
                        public void run() {
                            machine.cardReaderStatus(delegate);
                        }
                    },
                "CardReaderStatus");
    }

    @Override
    public void showSales(ExternalTerminal terminal, SalesType type, TerminalDelegate delegate) {
        // The SalesType is passed into ServiceRequest.showSales, so the same generic machine
        // serves every sales view.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("ShowSales")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        OPIDEServiceRequestStateMachine machine = new OPIDEServiceRequestStateMachine(
                serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory),
                terminal,
                ServiceRequest.showSales(terminal, type));
        run(() -> machine.start(delegate), "ShowSales");
    }

    /**
     * The simple entry points from here to login each forward to one helper, with no other work.
     */
    @Override
    public void startServiceMenu(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnStartServiceMenu(terminal, delegate);
    }

    @Override
    public void oamServerApplications(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnOAMServerApplications(terminal, delegate);
    }

    @Override
    public void elmeVersionInfo(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnElmeVersionInfo(terminal, delegate);
    }

    @Override
    public void retrieveTerminalMenuItem(ExternalTerminal terminal, TerminalDelegate delegate, String menuItemPath) {
        returnTerminalMenuItem(terminal, delegate, menuItemPath);
    }

    @Override
    public void login(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnLogin(terminal, terminalDelegate);
    }

    /**
     * Cron jobs run as a generic service request, like getStatus and showSales, not through a
     * dedicated machine.
     */
    @Override
    public void elmeExecuteCronJobs(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnElmeExecuteCronJobs(terminal, delegate);
    }

    /**
     * All last-ticket entry points reach this method or call returnLastTicket directly. The
     * request's fields, such as a STAN, reach the machine unchanged.
     */
    @Override
    public void retrieveLastTicket(ExternalTerminal terminal, RetrieveLastTicketRequest request, TerminalDelegate terminalDelegate) {
        returnLastTicket(terminal, request, terminalDelegate);
    }

    /**
     * The only helper that asks the factory for a cached terminal service instead of a fresh one.
     */
    private void returnMifareUID(ExternalTerminal terminal, final TokenDelegate tokenDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("read mifare uid")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        // Enables only the contactless interface and switches on UID reading. Chip and magnetic
        // stripe are turned off, so a card presented any other way is not read.
        CardReadRequest request = CardReadRequest.builder()
                .chip(false)
                .contactless(true)
                .magneticStripe(false)
                .readMifareUID(true)
                .build();
        final CardReadStateMachine machine =
                new CardReadStateMachine(serializer,
                        opiServiceFactory.forTerminalCached(terminal, socketFactory),
                        terminal,
                        request);
        run(new Runnable() {
                        @Override
                        public void run() {
                            // The machine reports through a CardReadDelegate, so the caller's
                            // TokenDelegate is wrapped to receive the results.
                            machine.readCard(proxyReadMifareUIDDelegate(tokenDelegate));
                        }
                    },
                "Read Mifare UID");
    }

    /**
     * Adapts card-read callbacks to token callbacks. A success yields a TokenResult with only the
     * read state. A failure state becomes an Error with READ_MIFARE_UID_FAILED that wraps a
     * TokenResult in that state. Errors, UIDs and audio output pass through unchanged. The UID
     * itself reaches the caller only through cardUID, never inside the success result.
     */
    private CardReadDelegate proxyReadMifareUIDDelegate(final TokenDelegate tokenDelegate) {
        return new CardReadDelegate() {
            @Override
            public void onSuccess(CardReadResult result) {
                tokenDelegate.onTokenSuccess(TokenResult.builder().state(result.state()).build());
            }

            @Override
            public void onFailure(ResultState result) {
                tokenDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.READ_MIFARE_UID_FAILED, TokenResult.builder().state(result).build()));
            }

            @Override
            public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
                tokenDelegate.onError(error);
            }

            @Override
            public void cardUID(String uid) {
                tokenDelegate.cardUID(uid);
            }

            @Override
            public void playAudioOutput(AudioOutput audioOutput) {
                tokenDelegate.playAudioOutput(audioOutput);
            }
        };
    }

    /**
     * Shared by both startup overloads. The delegate is captured and passed to machine.startup
     * inside the run.
     */
    private void doStartup(ExternalTerminal terminal,
                           TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("startup")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final StartUpStateMachine machine =
            new StartUpStateMachine(serializer,
                    opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal);
        run(new Runnable() {
                        @Override
                        public void run() {
                            machine.startup(terminalDelegate);
                        }
                    },
                "Startup");
    }

    /**
     * One machine serves all three ReconciliationType values. The type supplies its own log text
     * through logActionType, but every run is labelled "ReconciliationWithClosure", whatever the
     * type.
     */
    private void doReconciliation(ExternalTerminal terminal,
                                  TerminalDelegate terminalDelegate,
                                  ReconciliationType type) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(type.logActionType())
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        ReconciliationStateMachine machine =
                new ReconciliationStateMachine(serializer,
                        opiServiceFactory.forTerminal(terminal, socketFactory),
                        type,
                        terminal);
        run(() -> machine.reconciliate(terminalDelegate),
                "ReconciliationWithClosure");
    }

    /**
     * Shared by both initialisation overloads. The machine is built before run, and the delegate
     * is passed only when initialize is called.
     */
    private void doInitialise(ExternalTerminal terminal,
                              TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("initialise")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final InitialisationStateMachine machine =
            new InitialisationStateMachine(serializer,
                    opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal);
        run(new Runnable() {
                        @Override
                        public void run() {
                            machine.initialize(terminalDelegate);
                        }
                    },
                "Initialisation");
    }

    /**
     * Used by the reprint and retrieve entry points and by the recovery proxy. The proxy passes
     * itself as the delegate and a request carrying the recovery STAN.
     */
    private void returnLastTicket(ExternalTerminal terminal, RetrieveLastTicketRequest retrieveLastTicketRequest, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final RetrieveLastTicketStateMachine machine =
            new RetrieveLastTicketStateMachine(serializer,
                    opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal,
                    retrieveLastTicketRequest);
        run(new Runnable() {
                        @Override
                        public void run() {
                            machine.retrieveLastTicket(terminalDelegate);
                        }
                    },
                "RetrieveLastTicket");
    }

    /**
     * Used by the repeat entry points and by doRecoverPayment. In recovery the delegate is the
     * proxy, so the repeated payment result is checked before the caller sees anything.
     */
    private void returnLastMessage(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final RepeatLastPaymentStateMachine machine =
            new RepeatLastPaymentStateMachine(serializer,
                    opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal);
        run(new Runnable() {
                        @Override
                        public void run() {
                            machine.repeatLastPayment(terminalDelegate);
                        }
                    },
                "RepeatLastPaymentResult");
    }

    /**
     * Backs status, login and the three status overloads. It calls machine.status, not a login
     * method.
     */
    private void returnLogin(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("login")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final LoginStateMachine machine =
            new LoginStateMachine(serializer,
                    opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.status(terminalDelegate);
            }
        },
        "LogStatus");
    }

    /**
     * Builds the cron-job service request from the terminal alone and runs it on the generic
     * service-request machine.
     */
    private void returnElmeExecuteCronJobs(ExternalTerminal terminal,
                                  TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("ElmeExecuteCronJobs")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final OPIDEServiceRequestStateMachine machine =
                new OPIDEServiceRequestStateMachine(serializer,
                        opiServiceFactory.forTerminal(terminal, socketFactory),
                        terminal,
                        ServiceRequest.elmeExecuteCronJobs(terminal));
        run(() -> machine.start(terminalDelegate),
                "ElmeExecuteCronJobs");
    }

    /**
     * Reached only through factoryReset. resetToFactorySettings uses its own machine.
     */
    @Deprecated
    private void returnFactoryReset(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("factory reset")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final FactoryResetStateMachine machine =
                new FactoryResetStateMachine(serializer,
                        opiServiceFactory.forTerminal(terminal, socketFactory),
                        terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.factoryReset(terminalDelegate);
            }
        },
        "FactoryReset");
    }

    /**
     * Same flow as the deprecated reset but with ResetToFactorySettingsStateMachine. It shares the
     * "FactoryReset" run label.
     */
    private void returnResetToFactorySettings(ExternalTerminal terminal,
                                              TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("reset to factory settings")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final ResetToFactorySettingsStateMachine machine =
                new ResetToFactorySettingsStateMachine(serializer,
                        opiServiceFactory.forTerminal(terminal, socketFactory),
                        terminal);
        run(new Runnable() {
                        @Override
                        public void run() {
                            machine.factoryReset(terminalDelegate);
                        }
                    },
                "FactoryReset");
    }

    /**
     * The log label splits type.value() on camel-case boundaries and joins the parts with spaces,
     * so a value such as "ticketReprint" is logged as "ticket Reprint". The run label uses
     * type.toString() instead.
     */
    private void doTerminalOperation(ExternalTerminal terminal, TerminalDelegate terminalDelegate,
            RequestType type) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(type.value()), ' '))
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final TerminalOperationStateMachine machine = new TerminalOperationStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal, type);
        run(new Runnable() {
            @Override
            public void run() {
                machine.terminalOperation(terminalDelegate);
            }
        }, type.toString());
    }

    /**
     * The agent's description, split at camel-case boundaries, is the log text, and the unsplit
     * description is the run label. The machine gets both the command request and the agent.
     */
    private void doOnlineAgent(ExternalTerminal terminal,
            TerminalDelegate terminalDelegate, TerminalCommandRequest terminalCommandRequest, Agent agent) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(
                        StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(agent.description()), ' '))
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final TerminalCommandStateMachine machine = new TerminalCommandStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal, terminalCommandRequest, agent);
        run(new Runnable() {
            @Override
            public void run() {
                machine.onlineAgent(terminalDelegate);
            }
        }, agent.description());
    }

    /**
     * Uses the same machine class as doTerminalOperation, but with an administration type. Its
     * description gives both the split log text and the run label.
     */
    private void doTerminalAdministrationOperation(ExternalTerminal terminal, TerminalDelegate terminalDelegate,
            TerminalAdministrationOperationType type) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(
                        StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(type.description()), ' '))
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final TerminalOperationStateMachine machine = new TerminalOperationStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal, type);
        run(new Runnable() {
            @Override
            public void run() {
                machine.terminalOperation(terminalDelegate);
            }
        }, type.description());
    }

    /**
     * The TMS parameter is given to the machine before the terminal, matching that constructor's
     * parameter order.
     */
    private void returnCallTMS(ExternalTerminal terminal, TerminalDelegate terminalDelegate, String tmsParameter) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("call tms")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final CallTMSStateMachine machine =
            new CallTMSStateMachine(serializer,
                    opiServiceFactory.forTerminal(terminal, socketFactory),
                    tmsParameter,
                    terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.callTMS(terminalDelegate);
            }
        }, "CallTMS");
    }

    /**
     * Runs the password check with only the terminal. Nothing here supplies a password.
     */
    private void returnCheckPassword(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("check password")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final CheckPasswordStateMachine machine =
            new CheckPasswordStateMachine(serializer,
                    opiServiceFactory.forTerminal(terminal, socketFactory),
                   terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.checkPassword(terminalDelegate);
            }
        },
        "CheckPassword");
    }

    /**
     * Opens the terminal's service menu. Results go to the caller's delegate through
     * machine.serviceMenu.
     */
    private void returnStartServiceMenu(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("service menu")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final ServiceMenuStateMachine machine =
            new ServiceMenuStateMachine(serializer,
                    opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.serviceMenu(terminalDelegate);
            }
        },
        "ServiceMenu");
    }

    /**
     * Logged as "oam server application" but run under the label "OAMServerList".
     */
    private void returnOAMServerApplications(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("oam server application")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final OAMServerApplicationsStateMachine machine =
            new OAMServerApplicationsStateMachine(serializer,
                    opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.oamServerApplications(terminalDelegate);
            }
        },
        "OAMServerList");
    }


    /**
     * Recovery logs its own INITIATED entry, then reuses the repeat-last-message flow. The
     * wrapping proxy decides whether to go on to the ticket, report an error or report the stored
     * result.
     */
    private void doRecoverPayment(ExternalTerminal terminal, RecoverPaymentRequest recoverPaymentRequest,
            TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("recover payment")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        returnLastMessage(terminal, proxyTerminalDelegate(terminal, recoverPaymentRequest, terminalDelegate));
    }

    /**
     * Asks the terminal for version information through a dedicated machine, with the caller's
     * delegate passed at run time.
     */
    private void returnElmeVersionInfo(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("elme version info")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final ElmeVersionInfoStateMachine machine =
            new ElmeVersionInfoStateMachine(serializer,
                    opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.elmeVersionInfo(terminalDelegate);
            }
        },
        "ElmeVersionInfo");
    }

    /**
     * The menu item path is not given to the constructor. It is passed with the delegate when menu
     * runs.
     */
    private void returnTerminalMenuItem(ExternalTerminal terminal,
                                        TerminalDelegate terminalDelegate,
                                        final String terminalMenuItemPath) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve terminal menu item")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        final RetrieveTerminalMenuItemStateMachine machine =
            new RetrieveTerminalMenuItemStateMachine(serializer,
                    opiServiceFactory.forTerminal(terminal, socketFactory),
                    terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.menu(terminalDelegate, terminalMenuItemPath);
            }
        },
        "RetrieveTerminalMenuItem");
    }

    /**
     * The first success is the repeated payment result; if its request id matches, the last ticket
     * is fetched through this same proxy and the stored payment result is reported afterwards.
     */
    private TerminalDelegate proxyTerminalDelegate(ExternalTerminal terminal,
                                                   final RecoverPaymentRequest recoverPaymentRequest,
                                                   final TerminalDelegate terminalDelegate) {
        // A one-element array serves as a mutable holder the anonymous delegate can write. Null
        // means no payment result has arrived yet. Each call builds a new holder, so concurrent
        // recoveries keep separate state.
        final PaymentAdministrationResult[] paymentAdministrationResult = new PaymentAdministrationResult[1];
        return new TerminalDelegate() {

            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                // The first success is the repeated payment result and is kept. Any later success
                // is treated as the end of the ticket phase.
                if(paymentAdministrationResult[0] == null) {
                    paymentAdministrationResult[0] = result;

                    // Example: a recovery for request id "A" with a repeated result for "A" goes
                    // on to the ticket. If the result carries "B", the caller gets
                    // REQUEST_ID_NOT_EQUAL and no ticket is requested.
                    if (areRequestIdsEqual(result, recoverPaymentRequest.paymentRequestId())) {
                        // The ticket is requested 2000 ms after the matching payment result, on
                        // the daemon timer's thread, and answered to this same proxy. It is
                        // selected by the STAN from the recovery request, not by request id.
                        final TerminalDelegate proxy = this;
                        new Timer(true).schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        returnLastTicket(terminal,
                                                RetrieveLastTicketRequest.builder().paymentSTAN(
                                                        recoverPaymentRequest.paymentSTAN()).build(),
                                                proxy);
                                    }
                                },
                                RECOVER_PAYMENT_RETRIEVE_LAST_TICKET_DELAY_MILLIS
                        );
                    } else {
                        // The mismatch is logged with an empty action type and
                        // REQUEST_ID_NOT_EQUAL as its result before the caller is told.
                        ElkLogger.instance().log(LogRequest.builder()
                                .terminal_action_type("")
                                .protocol(terminal.terminalType().toString())
                                .terminal_action_result(MAPIError.REQUEST_ID_NOT_EQUAL.toString())
                                .terminal_action_status(LogStatus.COMPLETED)
                                .type(LogType.TERMINAL_ACTION).build());
                        terminalDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.REQUEST_ID_NOT_EQUAL));
                    }
                } else {
                    // The success here comes from the ticket phase. Its state is logged, but the
                    // caller receives the stored payment result, not the ticket result. Ticket
                    // contents reach the caller only through the print callbacks below.
                    ElkLogger.instance().log(LogRequest.builder()
                            .terminal_action_type("recover payment")
                            .protocol(terminal.terminalType().toString())
                            .terminal_action_result(result.state().toString())
                            .terminal_action_status(LogStatus.COMPLETED)
                            .type(LogType.TERMINAL_ACTION).build());
                    terminalDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult[0]);
                }
            }

            @Override
            public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
                // Every error is logged first. When the error carries no result, FAILURE is logged
                // as its state.
                ElkLogger.instance().log(LogRequest.builder()
                        .terminal_action_type("recover payment")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_result(
                                (error.result() != null ? error.result().state() : ResultState.FAILURE).toString())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION).build());
                // A stored payment result means the error came after the repeat step, usually from
                // the ticket fetch. The stored payment is then kept in what the caller receives.
                if(paymentAdministrationResult[0] != null) {
                    if(error.result() instanceof PaymentAdministrationResult) {
                        // A FAILURE result from the ticket phase is not passed on as an error. The
                        // recovery still reports the stored payment result as a success.
                        if(ResultState.FAILURE.equals(error.result().state())) {
                            terminalDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult[0]);
                        } else {
                            ((PaymentAdministrationResult)error.result()).result(paymentAdministrationResult[0]);
                            terminalDelegate.onError(error);
                        }
                    } else if(error.result() == null){
                        // An error with no result gets a new FAILURE administration result
                        // wrapping the stored payment, so the payment is not lost.
                        PaymentAdministrationResult result = PaymentAdministrationResult.failure(ResultState.FAILURE);
                        result.result(paymentAdministrationResult[0]);
                        error.result(result);
                        terminalDelegate.onError(error);

                    } else {
                        // A result of some other type is passed on unchanged, without the stored
                        // payment.
                        terminalDelegate.onError(error);
                    }

                } else {
                    // No payment result yet means the repeat step itself failed, so the error goes
                    // to the caller as it arrived.
                    terminalDelegate.onError(error);
                }
            }

            // The remaining callbacks forward unchanged, so receipts, output, audio, e-receipts
            // and signature prompts from both steps reach the caller.
            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
                terminalDelegate.printCustomerReceiptAndSignature(paymentReceipt);
            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
                terminalDelegate.printMerchantReceiptAndSignature(paymentReceipt);
            }

            @Override
            public void printDccOffer(PaymentReceipt paymentReceipt) {
                terminalDelegate.printDccOffer(paymentReceipt);
            }

            @Override
            public void printJournalReceipt(PaymentReceipt paymentReceipt) {
                terminalDelegate.printJournalReceipt(paymentReceipt);
            }

            @Override
            public void storeEJournal(String eJournal) {
                terminalDelegate.storeEJournal(eJournal);
            }

            @Override
            public void showTerminalOutput(List<String> terminalOutput) {
                terminalDelegate.showTerminalOutput(terminalOutput);
            }

            @Override
            public void showTerminalOutputLines(List<TextLine> terminalOutputLines) {
                terminalDelegate.showTerminalOutputLines(terminalOutputLines);
            }

            @Override
            public void playAudioOutput(AudioOutput audioOutput) {
                terminalDelegate.playAudioOutput(audioOutput);
            }

            @Override
            public void eReceipt(EReceiptRequest ereceipt) {
                terminalDelegate.eReceipt(ereceipt);
            }


            @Override
            public void askCustomerSignature(SignatureDelegate.SignatureAsked signatureAsked) {
                terminalDelegate.askCustomerSignature(signatureAsked);
            }
        };
    }

    /**
     * Casts the wrapped result to PaymentResult and compares its request id with the recovery
     * request's id using equals. A false result sends the caller REQUEST_ID_NOT_EQUAL.
     */
    private boolean areRequestIdsEqual(PaymentAdministrationResult result, String requestId) {
        return ((PaymentResult)result.result()).requestId().equals(requestId);
    }
}
