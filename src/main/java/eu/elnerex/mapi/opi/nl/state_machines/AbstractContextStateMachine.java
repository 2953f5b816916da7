package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.logging.MPALogging;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A state machine over the enum E with a context C. nextState() queues the state (FIFO): states
 * requested while one is handled run after it, in request order, one at a time. Several threads
 * request states (message reader, timers, app callbacks); the one that finds the machine idle runs
 * the queue, the others only add to it.
 */
public abstract class AbstractContextStateMachine<E extends Enum<E>, S extends AbstractContextStateMachine<E, S, C>, C> {

    private final C context;
    private final Queue<E> pending = new ArrayDeque<>();
    private final List<Runnable> stoppedListeners = new CopyOnWriteArrayList<>();
    private boolean running;
    private volatile E currentState;

    protected AbstractContextStateMachine(C context) {
        this.context = context;
    }

    public abstract void start();

    protected abstract void handleState(E state);

    protected C context() {
        return context;
    }

    protected E currentState() {
        return currentState;
    }

    protected void nextState(E state) {
        synchronized (pending) {
            pending.add(state);
            if (running) {
                return;
            }
            running = true;
        }
        while (true) {
            E next;
            synchronized (pending) {
                next = pending.poll();
                if (next == null) {
                    running = false;
                    return;
                }
            }
            currentState = next;
            try {
                handleState(next);
            } catch (RuntimeException e) {
                // The states already queued still run (a handler may queue its answer and then
                // throw, as PROCESSING_DEVICE_REQUEST does for unsupported requests).
                MPALogging.log("State " + next + " failed: " + e, e);
            }
        }
    }

    /**
     * Runs once the machine reaches its end (notifyStopped).
     */
    public void addStoppedListener(Runnable listener) {
        stoppedListeners.add(listener);
    }

    protected void notifyStopped() {
        for (Runnable listener : stoppedListeners) {
            listener.run();
        }
    }
}
