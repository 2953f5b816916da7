package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * The state machine of OPI. Sequentially handles the requested tokens and
 * payments.
 * 
 */
public abstract class AbstractRegisterableContextStateMachine<E extends Enum<E>, S extends AbstractRegisterableContextStateMachine<E, S, C>, C>
		extends AbstractContextStateMachine<E, S, C> {

	private Map<E, State<E, C>> states = new HashMap<>();

	private List<StateResolver<E, C>> stateResolvers = new ArrayList<>();

	protected AbstractRegisterableContextStateMachine(C context) {
		super(context);
	}

	protected void registerState(E stateType, State<E, C> state) {
		this.states.put(stateType, state);
	}

	protected void registerStateResolver(StateResolver<E, C> stateResolver) {
		this.stateResolvers.add(stateResolver);
	}

	/**
	 * 
	 * Protocol specific state machine must register their state handlers. A state
	 * handler is a action which will be performed on entering the attached state of
	 * the handler in that registration. At a later point the given state machines
	 * will evaluate the output of a state handler, if there is a next state
	 * specified.
	 *
	 */
	protected abstract void registerStates(Map<E, State<E, C>> states);

	/**
	 * 
	 * Protocol specific state machines must register state resolvers in their
	 * specific order which instruct the underlying state machine how to transition
	 * to a next state.
	 * 
	 * 
	 * @param registers
	 */
	protected abstract void registerStateResolvers(List<StateResolver<E, C>> registers);

	protected abstract E getInitialState();

	protected abstract E getLastState();

	@Override
	public void start() {
		// Handlers and resolvers are collected in temporary containers and then merged. A handler
		// from registerStates replaces one already registered for the same state, and new
		// resolvers are appended after those added through registerStateResolver.
		Map<E, State<E, C>> tempStates = new HashMap<>();
		registerStates(tempStates);
		states.putAll(tempStates);

		List<StateResolver<E, C>> tempStateResolvers = new ArrayList<>();
		registerStateResolvers(tempStateResolvers);
		stateResolvers.addAll(tempStateResolvers);

		nextState(getInitialState());

	}

	@Override
	protected void handleState(E state) {
		// Every state the machine can reach needs a registered handler; get returns null for an
		// unregistered one, and execute is then called on it.
		State<E, C> thisState = states.get(state);
		/*
		 * The hook on a State instance.
		 */
		Optional<E> nextState = thisState.execute(context());

		E lastState = getLastState();
		// The last state's handler still runs, but any next state it returns is ignored and the
		// machine reports it has stopped.
		if (state != lastState) {
			/*
			 * Either we have a nextState...
			 */
			if (nextState.isPresent()) {
				// An explicit next state from the handler takes precedence; resolvers are only
				// consulted when the handler returns empty.
				nextState(nextState.get());
			} else {
				/*
				 * Or we have to determine what would be the nextState through the resolvers
				 */
				resolveNextState(state);
			}
		} else {
			notifyStopped();
		}
	}

	/**
	 * 
	 * Allow resolvers to decide what to next step will be.
	 * 
	 * @param state
	 */
	private void resolveNextState(E state) {
		// Resolvers are asked in registration order and the first one that yields a state decides.
		// If none does, no transition is made.
		for (StateResolver<E, C> resolver : stateResolvers) {
			Optional<E> nextState = resolver.determineNextState(currentState(), context());
			if (nextState.isPresent()) {
				nextState(nextState.get());
				break;
			}
		}
	}

}
