/*
 * Implements the payment handler operations for the German OPI protocol by turning each request
 * into one library call on a terminal. Every method asks the delegation factory for a delegate
 * labelled with a flow description or a literal. Where the flow needs a Payment or request object,
 * it builds one. It then passes terminal, request and delegate to a freshly created OpiDEService,
 * PaymentService or TerminalService. The only state kept is the shared timestamp formatter and the
 * factory, plus a static logger that startReadUID registers with the library's global logging. No
 * method returns a value, so the delegate is the only object each one hands over besides its
 * request.
 */
package demo.mapi.ccv.eu.mapi_demo.handlers;

import demo.mapi.ccv.eu.mapi_demo.AndroidLogger;
import demo.mapi.ccv.eu.mapi_demo.DelegationFactory;
import demo.mapi.ccv.eu.mapi_demo.Flow;

import eu.elnerex.mapi.api.OpiDEService;
import eu.elnerex.mapi.api.PaymentService;
import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.request.AgeVerification;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.HashAlgorithm;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;

public class OpiDeFlowHandler implements PaymentHandler {

    /**
     * Static, so a single logger instance is shared by every handler instance; startReadUID
     * depends on that one instance to remove its own earlier registration before adding it again.
     */
    private static final AndroidLogger READ_UID_LOGGER = new AndroidLogger("Read UID");

    /**
     * Stamps posTimestamp on the payments this handler builds, using the moment of the call; one
     * formatter instance is shared by all methods of the handler.
     */
    private final SimpleDateFormat posTimestampFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"); // E.g. 2019-04-01T12:00:00.000+02:00
    /**
     * Source of every delegate; each method asks it for a new one, passing the label that
     * identifies the flow.
     */
    private final DelegationFactory delegationFactory;

    public OpiDeFlowHandler(DelegationFactory delegationFactory) {
        this.delegationFactory = delegationFactory;
    }

    @Override
    public void startCardReaderStatus(ExternalTerminal terminal) {
        // Card reader status takes no request object, only the terminal and a delegate labelled
        // with the card reader status flow.
        new OpiDEService().cardReaderStatus(terminal,
                delegationFactory.createCardReaderStatusDelegate(Flow.CARD_READER_STATUS.description()));
    }

    @Override
    public void startRefund(ExternalTerminal terminal, Payment.Type paymentType, Money amount, Integer referenceNumber) {
        // The refund payment is built from the given type and amount, stamped with the time of the
        // call, and sent through the general PaymentService call rather than an OPI-DE specific
        // one.
        Payment payment = Payment.builder()
            .type(paymentType)
            .amount(amount)
            .posTimestamp(posTimestampFormatter.format(new Date()))
            .build();
        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.PAYMENT.description());

        new PaymentService().payment(terminal, payment, delegate);
    }


    @Override
    public void startPaymentAfterCardRead(ExternalTerminal terminal, Payment.Type paymentType, Money amount) {
        Payment payment = Payment.builder()
                .type(paymentType)
                .amount(amount)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .build();
        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.PAYMENT.description());

        // Goes through the OPI-DE service's paymentAfterCardRead instead of PaymentService, with
        // the same terminal, payment and delegate triple.
        new OpiDEService().paymentAfterCardRead(terminal, payment, delegate);
    }

    @Override
    public void startPayment(ExternalTerminal terminal, Payment payment) {
        // The caller's payment is passed on as built; no timestamp is added here, so the caller
        // must set any fields it needs.
        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.PAYMENT.description());

        new PaymentService().payment(terminal, payment, delegate);
    }


    @Override
    public void startVoid(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String originalLocalTransactionTimestamp, RequestType originalRequestType, String voiceReferralAID) {
        // The original transaction timestamp is set as the payment's transaction id, next to the
        // original request type and a fresh posTimestamp.
        Payment payment = Payment.builder()
                .type(paymentType)
                .transactionId(originalLocalTransactionTimestamp)
                .originalTransactionRequestType(originalRequestType)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .build();

        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.VOID.description());

        new PaymentService().payment(terminal, payment, delegate);
    }

    @Override
    public void startExternalVoid(ExternalTerminal terminal, Payment payment) {
        // Same VOID label as startVoid, but the caller supplies the whole payment instead of its
        // parts.
        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.VOID.description());

        new PaymentService().payment(terminal, payment, delegate);
    }

    @Override
    public void startInitialisation(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.INITIALISATION.description());

        new OpiDEService().initialisation(terminal, delegate);
    }

    @Override
    public void startCardRead(ExternalTerminal terminal, Money amount) {
        // The request holds only an age verification with the literal value as written and
        // extended verification switched on.
        CardReadRequest cardReadRequest = CardReadRequest.builder()
                .ageVerification(AgeVerification.builder().value("16/18").extendedVerification(true).build())
                .build();

        // The delegate label here is a plain literal, not a Flow description.
        new OpiDEService().cardRead(terminal, delegationFactory.createCardReadDelegate("Card read"), cardReadRequest);
    }

    @Override
    public void startCardReadSecureID(ExternalTerminal terminal, Money amount) {
        // Sets the default hash algorithm and the customer salt index literal as written, with no
        // age verification.
        CardReadRequest cardReadRequest = CardReadRequest
                .builder()
                .hashAlgorithm(HashAlgorithm.DEFAULT)
                .customerSaltIndex("0-255")
                .build();

        // Both card reads use the same cardRead call; only the request contents and the delegate
        // label differ.
        new OpiDEService().cardRead(terminal, delegationFactory.createCardReadDelegate("Card read with SecureId"), cardReadRequest);
    }

    @Override
    public void performPeriodClosing(ExternalTerminal terminal) {
        // Most methods from here on follow one pattern: a TerminalDelegate labelled with the
        // matching flow, then one call on TerminalService or OpiDEService with terminal and
        // delegate.
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.PERFORM_PERIOD_CLOSING.description());

        new TerminalService().periodClosing(terminal, delegate);
    }

    @Override
    public void ticketReprintPeriodClosing(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.TICKET_REPRINT_PERIOD_CLOSING.description());

        new TerminalService().ticketReprintPeriodClosing(terminal, delegate);
    }

    @Override
    public void getTransactionOverview(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.TRANSACTION_OVERVIEW.description());

        new TerminalService().transactionOverview(terminal, delegate);
    }

    @Override
    public void startStatus(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.STATUS.description());

        // This handler uses TerminalService.getStatus for the status flow, while the NL handler
        // calls status.
        new TerminalService().getStatus(terminal, delegate);
    }

    @Override
    public void startRetrieveLastTicket(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.RETRIEVE_LAST_TICKET.description());

        new TerminalService().retrieveLastTicket(terminal, delegate);
    }

    @Override
    public void startRepeatLastMessage(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.REPEAT_LAST_PAYMENT.description());

        new TerminalService().repeatLastMessage(terminal, delegate);
    }

    @Override
    public void startRepeatLastServiceMessage(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.REPEAT_LAST_SERVICE_MESSAGE.description());

        new TerminalService().repeatLastServiceMessage(terminal, delegate);
    }

    @Override
    public void startAbort(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.ABORT.description());
        // Abort goes through PaymentService even though its delegate is a TerminalDelegate.
        new PaymentService().abort(terminal, delegate);
    }

    @Override
    public void callTMS(ExternalTerminal terminal, final String tmsParameter) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.CALLTMS.description());
        // The TMS parameter is passed on unchanged, after the delegate.
        new OpiDEService().callTMS(terminal, delegate, tmsParameter);
    }
    
    @Override
    public void startFactoryReset(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.FACTORY_RESET.description());
        // factoryReset and resetToFactorySettings are separate library calls with separate flow
        // labels.
        new OpiDEService().factoryReset(terminal, delegate);
    }

    @Override
    public void startResetToFactorySettings(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.RESET_TO_FACTORY_SETTINGS.description());
        new OpiDEService().resetToFactorySettings(terminal, delegate);
    }

    @Override
    public void startServiceMenu(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.SERVICE_MENU.description());

        new OpiDEService().startServiceMenu(terminal, delegate);
    }

    @Override
    public void oamServerApplications(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.OAM_SERVER_APPLICATIONS.description());
        new OpiDEService().oamServerApplications(terminal, delegate);
    }

    @Override
    public void startDiagnosis(ExternalTerminal terminal, TerminalOperationType terminalOperationType) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.DIAGNOSIS.description());

        // The caller's operation type selects the terminal operation; the delegate carries the
        // diagnosis label for every type.
        new OpiDEService().terminalOperation(terminal, delegate, terminalOperationType);
    }

    @Override
    public void startConfigDataRetrieval(ExternalTerminal terminal, final TerminalAdministrationOperationType terminalAdministrationOperationType) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.CONFIG_DATA.description());

        // The administration operation type is forwarded as given; every type shares the config
        // data label.
        new OpiDEService().terminalAdministrationOperation(terminal, delegate, terminalAdministrationOperationType);
    }

    /**
     * The payment request id names the payment to recover and is passed through unchanged.
     */
    @Override
    public void recoverPayment(ExternalTerminal terminal, final String paymentRequestId) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.RECOVER_PAYMENT.description());

        new TerminalService().recoverPayment(terminal, paymentRequestId, delegate);
    }

    @Override
    public void authorisationByVoice(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String voiceReferralAID) {
        // Typed as the PaymentApi interface rather than PaymentService; the payment call is the
        // same one the other methods make.
        PaymentApi paymentService = new PaymentService();
        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.AUTHORISATION_BY_VOICE.description());

        // Differs from a plain payment only by the voice referral AID set beside type, amount and
        // timestamp.
        Payment payment = Payment.builder()
            .type(paymentType)
            .amount(amount)
            .voiceReferralAID(voiceReferralAID)
            .posTimestamp(posTimestampFormatter.format(new Date()))
            .build();

        paymentService.payment(terminal, payment, delegate);
    }

    @Override
    public void startReadUID(ExternalTerminal terminal) {
        // Registered before the read starts, so the read's log output reaches this logger; the
        // registration of an earlier read is removed first, so each line is logged once.
        MPALogging.removeLogger(READ_UID_LOGGER);
        MPALogging.addLogger(READ_UID_LOGGER);

        TokenDelegate delegate = delegationFactory.createTokenDelegate(Flow.READ_UID.description());

        new TerminalService().readMifareUID(terminal, delegate);
    }

    @Override
    public void terminalCommand(ExternalTerminal terminal, TerminalCommandRequest terminalCommandRequest, Agent agent) {
        // Request and agent go to the service unchanged, and the delegate carries the TAXFREE
        // label whatever command is sent.
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.TAXFREE.description());

        new OpiDEService().terminalCommand(terminal, delegate, terminalCommandRequest, agent);
    }

    @Override
    public void checkPassword(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.CHECK_PASSWORD.description());
        new OpiDEService().checkPassword(terminal, delegate);
    }

    @Override
    public void elmeVersionInfo(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.ELME_VERSION_INFO.description());
        new OpiDEService().elmeVersionInfo(terminal, delegate);

    }

    @Override
    public void giftCardBalance(ExternalTerminal terminal) {
        // A balance query is a payment of fixed type GIFT_CARD_BALANCE that carries no amount,
        // only a timestamp.
        Payment payment = Payment.builder()
                .type(Payment.Type.GIFT_CARD_BALANCE)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .build();
        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.GIFT_CARD_BALANCE.description());

        new PaymentService().payment(terminal, payment, delegate);
    }

    @Override
    public void giftCardActivation(ExternalTerminal terminal, Money amount) {
        // Activation and recharge share the fixed ACTIVATE_RECHARGE_GIFT_CARD type; the amount is
        // the value passed in.
        Payment payment = Payment.builder()
                .amount(amount)
                .type(Payment.Type.ACTIVATE_RECHARGE_GIFT_CARD)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .build();
        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.GIFT_CARD_ACTIVATION.description());

        new PaymentService().payment(terminal, payment, delegate);
    }

    @Override
    public void token(ExternalTerminal terminal) {
        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.PAYMENT.description());

        // A zero-value sale: new BigDecimal("0.00") has scale 2, so the amount is 0.00 in euros,
        // paired with the default hash algorithm; unlike the other built payments it has no
        // posTimestamp.
        new PaymentService().payment(
                terminal,
                Payment.builder()
                        .type(Payment.Type.SALE)
                        .amount(new Money(new BigDecimal("0.00"), Currency.getInstance("EUR")))
                        .hashAlgorithm(HashAlgorithm.DEFAULT)
                        .build(),
                delegate
        );
    }

    @Override
    public void startRefundWithToken(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String token) {
        // The token travels as hash data under the default hash algorithm, the same algorithm
        // token() sets on its zero-value sale.
        Payment payment = Payment.builder()
                .type(paymentType)
                .amount(amount)
                .posTimestamp(posTimestampFormatter.format(new Date()))
                .hashAlgorithm(HashAlgorithm.DEFAULT)
                .hashData(token)
                .build();
        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.PAYMENT.description());

        new PaymentService().payment(terminal, payment, delegate);
    }

    @Override
    public void login(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.LOGIN.description());
        new TerminalService().login(terminal, delegate);
    }

    @Override
    public void accountVerification(ExternalTerminal terminal, Payment payment) {
        PaymentDelegate delegate = delegationFactory.createPaymentDelegate(Flow.PAYMENT.description());

        // Uses PaymentService.accountVerification with the caller's payment, under the same
        // PAYMENT label as ordinary payments.
        new PaymentService().accountVerification(terminal, payment, delegate);
    }

    @Override
    public void elmeExecuteCronJobs(ExternalTerminal terminal) {
        TerminalDelegate delegate = delegationFactory.createPaymentAdministrationDelegate(Flow.ELME_EXECUTE_CRON_JOBS.description());
        new TerminalService().elmeExecuteCronJobs(terminal, delegate);
    }
}
