/*
 * A fixed set of flow names, each paired with the readable label that description() returns. The
 * label is set once in the constructor and cannot change.
 */
package demo.mapi.ccv.eu.mapi_demo;

/**
 * The flows the handlers report under; description() is the label each delegate writes its
 * callbacks with.
 */
public enum Flow {
    ABORT("Abort"),
    ABORT_ON_NEW_CONNECTION("Abort on new connection"),
    ACTIVATE_TERMINAL("Activate terminal"),
    AUTHORISATION_BY_VOICE("Authorisation by voice"),
    CALLTMS("Call TMS"),
    CARD_CIRCUITS("Card circuits"),
    CARD_DETECTION("Card detection"),
    CARD_READER_STATUS("Card reader status"),
    CARD_RESERVATION("Card reservation"),
    CHECK_PASSWORD("Check password"),
    CONFIG_DATA("Config data"),
    DIAGNOSIS("Diagnosis"),
    ELME_EXECUTE_CRON_JOBS("ELME execute cron jobs"),
    ELME_VERSION_INFO("ELME version info"),
    FACTORY_RESET("Factory reset"),
    FLEXO("Flexo"),
    GIFT_CARD_ACTIVATION("Gift card activation"),
    GIFT_CARD_BALANCE("Gift card balance"),
    INITIALISATION("Initialisation"),
    LOGIN("Login"),
    OAM_SERVER_APPLICATIONS("OAM server applications"),
    /**
     * Labelled "Online agent", which is the same string AttendedTerminalActivity uses as the key
     * of its onlineAgent flow, although the constant's name also carries FLEXO.
     */
    ONLINE_AGENT_FLEXO("Online agent"),
    PAYMENT("Payment"),
    PERFORM_PERIOD_CLOSING("Period closing"),
    READ_UID("Read UID"),
    RECOVER_PAYMENT("Recover payment"),
    REFUND("Refund"),
    /**
     * The label is "Repeat last message" rather than the constant's name. It reads the same as the
     * key AttendedTerminalActivity registers for handler.startRepeatLastMessage.
     */
    REPEAT_LAST_PAYMENT("Repeat last message"),
    REPEAT_LAST_SERVICE_MESSAGE("Repeat last service message"),
    RESERVATION_ADJUSTMENT("Reservation adjustment"),
    RESERVATION_ADJUSTMENT_NO_CARD_PRESENT("Reservation adjustment no card present"),
    RESET_TO_FACTORY_SETTINGS("Reset to factory settings"),
    RETRIEVE_LAST_TICKET("Retrieve last ticket"),
    SALES_AFTER_RESERVATION("Sale after reservation"),
    SERVICE_MENU("Service menu"),
    SHOW_MENU("Show menu"),
    SILENT_ABORT("Silent abort"),
    STARTUP("Startup"),
    STATUS("Status"),
    TAXFREE("Tax free"),
    TICKET_REPRINT_PERIOD_CLOSING("Ticket reprint period closing"),
    TRANSACTION_OVERVIEW("Transaction overview"),
    VOID("Void");

    /**
     * Final and assigned only in the constructor, so each constant's label is fixed for the life
     * of the process.
     */
    private final String description;

    Flow(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
