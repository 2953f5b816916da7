package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.Optional;

/**
 * Decides the next state when a state's handler names none.
 */
public interface StateResolver<E extends Enum<E>, C> {
    Optional<E> determineNextState(E fromState, C context);
}
