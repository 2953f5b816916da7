/*
 * An ExecutorService that runs each task synchronously inside execute and only records shutdown as
 * a flag.
 */
package eu.elnerex.mapi.opi.nl.payment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs each task at once on the thread that submits it.
 */
public class SameThreadExecutorService extends AbstractExecutorService {

    private volatile boolean shutdown;

    @Override
    public void execute(Runnable command) {
        // The shutdown flag is not checked, so tasks still run after shutdown; anything a task
        // throws reaches the submitting caller.
        command.run();
    }

    @Override
    public void shutdown() {
        shutdown = true;
    }

    @Override
    public List<Runnable> shutdownNow() {
        shutdown = true;
        return Collections.emptyList();
    }

    @Override
    public boolean isShutdown() {
        return shutdown;
    }

    @Override
    public boolean isTerminated() {
        // With no queue there is nothing left to finish, so termination equals shutdown and
        // awaitTermination never waits.
        return shutdown;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        return shutdown;
    }
}
