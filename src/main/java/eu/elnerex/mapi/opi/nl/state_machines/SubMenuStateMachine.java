package eu.elnerex.mapi.opi.nl.state_machines;

/**
 * Marks a machine that prints the customer receipt as soon as it arrives.
 */
public interface SubMenuStateMachine {
}
