/*
 * Lists every flow a handler may run as default methods, grouped under comments naming dialects:
 * eight for all three dialects, four for two of them, two for OPI-CH, then the OPI-DE and OPI-NL
 * operations. Each default ignores its arguments and calls notOffered, so null or odd arguments
 * never change the outcome of a call that isn't overridden. All methods return void, so an
 * unoverridden call gives its caller nothing but the exception.
 */
package demo.mapi.ccv.eu.mapi_demo.handlers;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

/**
 * The flows a dialect's handler can run. Each handler overrides the ones its dialect offers; any
 * other keeps the default here, which throws UnsupportedOperationException so that the screen
 * reports the flow as not offered for that dialect.
 */
public interface PaymentHandler {

    /**
     * Never returns normally. Because UnsupportedOperationException is unchecked, no default needs
     * a throws clause. Being private, it can't be overridden or called by implementers; it only
     * gives every default the same message.
     */
    private static void notOffered() {
        throw new UnsupportedOperationException("not offered for this dialect");
    }

    // All three dialects

    default void startPayment(ExternalTerminal terminal, Payment payment) { notOffered(); }

    /**
     * referenceNumber is a boxed Integer, so callers may pass null; the default never reads it.
     */
    default void startRefund(ExternalTerminal terminal, Payment.Type paymentType, Money amount, Integer referenceNumber) { notOffered(); }

    /**
     * None of the six arguments is checked here; an override decides which of them may be null.
     */
    default void startVoid(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String originalLocalTransactionTimestamp, RequestType originalRequestType, String voiceReferralAID) { notOffered(); }

    default void startStatus(ExternalTerminal terminal) { notOffered(); }

    default void startRetrieveLastTicket(ExternalTerminal terminal) { notOffered(); }

    /**
     * The unattended screen passes the id it saved after the last successful payment to a method
     * of this name on its OPI-NL handler.
     */
    default void recoverPayment(ExternalTerminal terminal, String paymentRequestId) { notOffered(); }

    /**
     * There is no shift argument: the unattended screen's partial closing puts the shift number
     * into the terminal it passes.
     */
    default void performPeriodClosing(ExternalTerminal terminal) { notOffered(); }

    default void getTransactionOverview(ExternalTerminal terminal) { notOffered(); }

    // Two of the dialects

    default void startAbortOnNewConnection(ExternalTerminal terminal) { notOffered(); }

    default void startAbort(ExternalTerminal terminal) { notOffered(); }

    default void startRepeatLastMessage(ExternalTerminal terminal) { notOffered(); }

    default void startReadUID(ExternalTerminal terminal) { notOffered(); }

    // OPI-CH

    default void activateTerminal(ExternalTerminal terminal) { notOffered(); }

    default void startup(ExternalTerminal terminal) { notOffered(); }

    // OPI-DE

    default void startCardReaderStatus(ExternalTerminal terminal) { notOffered(); }

    default void startPaymentAfterCardRead(ExternalTerminal terminal, Payment.Type paymentType, Money amount) { notOffered(); }

    default void startExternalVoid(ExternalTerminal terminal, Payment payment) { notOffered(); }

    default void startInitialisation(ExternalTerminal terminal) { notOffered(); }

    default void startCardRead(ExternalTerminal terminal, Money amount) { notOffered(); }

    default void startCardReadSecureID(ExternalTerminal terminal, Money amount) { notOffered(); }

    default void ticketReprintPeriodClosing(ExternalTerminal terminal) { notOffered(); }

    default void startRepeatLastServiceMessage(ExternalTerminal terminal) { notOffered(); }

    default void callTMS(ExternalTerminal terminal, String tmsParameter) { notOffered(); }

    default void startFactoryReset(ExternalTerminal terminal) { notOffered(); }

    default void startResetToFactorySettings(ExternalTerminal terminal) { notOffered(); }

    default void startServiceMenu(ExternalTerminal terminal) { notOffered(); }

    default void oamServerApplications(ExternalTerminal terminal) { notOffered(); }

    /**
     * The operation type selects the kind of diagnosis an override runs; the default ignores it.
     */
    default void startDiagnosis(ExternalTerminal terminal, TerminalOperationType terminalOperationType) { notOffered(); }

    /**
     * As with diagnosis, the operation type only matters to an override.
     */
    default void startConfigDataRetrieval(ExternalTerminal terminal, TerminalAdministrationOperationType terminalAdministrationOperationType) { notOffered(); }

    default void authorisationByVoice(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String voiceReferralAID) { notOffered(); }

    default void terminalCommand(ExternalTerminal terminal, TerminalCommandRequest terminalCommandRequest, Agent agent) { notOffered(); }

    default void checkPassword(ExternalTerminal terminal) { notOffered(); }

    default void elmeVersionInfo(ExternalTerminal terminal) { notOffered(); }

    default void giftCardBalance(ExternalTerminal terminal) { notOffered(); }

    default void giftCardActivation(ExternalTerminal terminal, Money amount) { notOffered(); }

    default void token(ExternalTerminal terminal) { notOffered(); }

    default void startRefundWithToken(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String token) { notOffered(); }

    default void login(ExternalTerminal terminal) { notOffered(); }

    default void accountVerification(ExternalTerminal terminal, Payment payment) { notOffered(); }

    default void elmeExecuteCronJobs(ExternalTerminal terminal) { notOffered(); }

    // OPI-NL

    default void startSaleAfterReservation(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String approvalCode, String token) { notOffered(); }

    default void startCardReservation(ExternalTerminal terminal, Payment.Type paymentType, Money amount) { notOffered(); }

    default void startReservationAdjustment(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String approvalCode) { notOffered(); }

    default void startReservationAdjustmentNoCardPresent(ExternalTerminal terminal, Payment.Type paymentType, Money amount, String approvalCode, String token) { notOffered(); }

    default void showTerminalMenu(ExternalTerminal terminal) { notOffered(); }

    default void cardCircuits(ExternalTerminal terminal) { notOffered(); }

    default void flexo(ExternalTerminal terminal) { notOffered(); }

    /**
     * The unattended screen builds this request with either an amount or null, and sets
     * includeFlexo for its UID read.
     */
    default void cardDetection(ExternalTerminal terminal, CardDetectionRequest request) { notOffered(); }

    /**
     * Both silent-abort buttons of the unattended screen call a method of this name.
     */
    default void silentAbort(ExternalTerminal terminal) { notOffered(); }

    /**
     * When called from the unattended screen, the request carries one card-tunnel APDU for the ICC
     * slot.
     */
    default void onlineAgent(ExternalTerminal terminal, OnlineAgentRequest request) { notOffered(); }
}
