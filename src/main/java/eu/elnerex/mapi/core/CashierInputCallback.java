package eu.elnerex.mapi.core;

/**
 * The cashier's input; the command that was asked for decides which of the three is read.
 */
public interface CashierInputCallback {
    Integer numberCommand();

    Boolean booleanCommand();

    String charCommand();
}
