package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Simple registry. What from state, results to what state under the condition.
 */
public abstract class AbstractConnectionStateResolver<E extends Enum<E>, C> implements StateResolver<E, C> {

	/**
	 * 
	 * Represents a condition which can result in true or false.
	 *
	 * @param <C>
	 */
	public interface ConnectionCondition<C> {

		/**
		 * 
		 * Evaluates the condition on the context provided.
		 * 
		 * @param context
		 */
		boolean evaluate(C context);

	}

	/**
	 * 
	 * Connection describes from what to what state we have to go if a provided
	 * condition is true.
	 *
	 * @param <E>
	 * @param <C>
	 */
	public static class Connection<E extends Enum<E>, C> {

		private E fromState;

		private E toState;

		private ConnectionCondition<C> condition;

		private Connection(E fromState, E toState, ConnectionCondition<C> condition) {
			this.fromState = fromState;
			this.toState = toState;
			this.condition = condition;
		}

		public static <E extends Enum<E>, C> Connection<E, C> create(E fromState, E toState,
				ConnectionCondition<C> condition) {

			return new Connection<E, C>(fromState, toState, condition);

		}

		public E fromState() {
			return fromState;
		}

		public E toState() {
			return toState;
		}

		public ConnectionCondition<C> condition() {
			return condition;
		}

	}

	private final Map<E, List<Connection<E, C>>> connections;

	/**
	 * registerConnections runs inside this constructor, before any subclass field initialisers or
	 * constructor body, so implementations must not rely on subclass instance fields.
	 */
	protected AbstractConnectionStateResolver() {
		this.connections = new HashMap<>();
		List<Connection<E, C>> conns = new ArrayList<>();
		registerConnections(conns);
		for (Connection<E, C> connection : conns) {
			registerConnection(connection);
		}
	}

	@Override
	public Optional<E> determineNextState(E fromState, C context) {
		if (this.connections.containsKey(fromState)) {
			List<Connection<E, C>> connections = this.connections.get(fromState);
			// Connections are tried in registration order and the first condition that holds wins;
			// later conditions for the same state are not evaluated.
			for (Connection<E, C> connection : connections) {
				if (connection.condition.evaluate(context)) {
					return Optional.of(connection.toState);
				}
			}
		}
		// Empty when no connection leaves fromState or none of its conditions holds.
		return Optional.empty();
	}

	protected void registerConnection(Connection<E, C> connection) {
		// Each fromState gets its list on first use; a second connection from the same state is
		// appended, not replaced.
		if (!this.connections.containsKey(connection.fromState)) {
			this.connections.put(connection.fromState, new ArrayList<>());
		}
		this.connections.get(connection.fromState).add(connection);
	}

	protected abstract void registerConnections(List<Connection<E, C>> conns);

}
