package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.Optional;

/**
 * Handler of one state of an AbstractRegisterableContextStateMachine; may name the next state.
 */
public interface State<E extends Enum<E>, C> {
    Optional<E> execute(C context);
}
