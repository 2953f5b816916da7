package eu.elnerex.mapi.core;

import java.util.Optional;

/**
 * value() is the wire text of the OPI RequestType attribute. The constant names are used on their
 * own too: RequestType.valueOf(TerminalOperationType.toString()), so toString stays name().
 */
public enum RequestType {
    ABORT_REQUEST("AbortRequest"),
    ACCOUNT_VERIFICATION("AccountVerification"),
    ACTIVATE_RECHARGE_GIFT_CARD("ActivateRechargeGiftCard"),
    ACTIVATE_TERMINAL("ActivateTerminal"),
    ADMINISTRATION("Administration"),
    CARD_CIRCUITS("CardCircuits"),
    CARD_DETECTION("CardDetection"),
    CARD_FINANCIAL_ADVICE("CardFinancialAdvice"),
    CARD_PAYMENT("CardPayment"),
    CARD_PRE_AUTHORISATION("CardPreAuthorisation"),
    CARD_READ("CardRead"),
    CARD_RESERVATION("CardReservation"),
    CHECK_PASSWORD("CheckPassword"),
    DIAGNOSIS("Diagnosis"),
    ELME_EXECUTE_CRON_JOBS("ElmeExecuteCronJobs"),
    ELME_VERSION_INFO("ElmeVersionInfo"),
    FACTORY_RESET("FactoryReset"),
    GET_STATUS("GetStatus"),
    GIFT_CARD_BALANCE("GiftCardBalance"),
    INITIALISATION("Initialisation"),
    INPUT("Input"),
    LOGIN("Login"),
    MENU("Menu"),
    ONLINE_AGENT("OnlineAgent"),
    OUTPUT("Output"),
    PAYMENT_REFUND("PaymentRefund"),
    PAYMENT_REVERSAL("PaymentReversal"),
    RECONCILIATION("Reconciliation"),
    RECONCILIATION_WITH_CLOSURE("ReconciliationWithClosure"),
    REPEAT_LAST_MESSAGE("RepeatLastMessage"),
    SERVICE_MENU("ServiceMenu"),
    SHOW_SALES("ShowSales"),
    STARTUP("Startup"),
    STATUS_QUERY("StatusQuery"),
    TICKET_REPRINT("TicketReprint"),
    // The wire text the administration service's log comment quotes for this operation.
    TICKET_REPRINT_RECONCILIATION_WITH_CLOSURE("ticketReprintPeriodClosing");

    private final String value;

    RequestType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-insensitive match on the wire text; null or unknown text gives empty.
     */
    public static Optional<RequestType> findByValue(String value) {
        for (RequestType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }
}
