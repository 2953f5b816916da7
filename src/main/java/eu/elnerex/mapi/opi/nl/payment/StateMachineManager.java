package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.opi.nl.domain.Logger;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReservationStateMachine;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the OPI-NL state machines and keeps what the flows share: the "a flow runs" and "an abort
 * runs" flags and the connection of the running flow. A flag handed to startStateMachine is given
 * back when the machine stops or cannot connect.
 */
public class StateMachineManager {

    private final AtomicBoolean paymentActive = new AtomicBoolean(false);
    private final AtomicBoolean abortActive = new AtomicBoolean(false);
    private volatile OngoingConnectionInformation ongoingConnectionInfo;

    public AtomicBoolean paymentActive() {
        return paymentActive;
    }

    public AtomicBoolean abortActive() {
        return abortActive;
    }

    public OngoingConnectionInformation ongoingConnectionInfo() {
        return ongoingConnectionInfo;
    }

    public void ongoingConnectionInfo(OngoingConnectionInformation ongoingConnectionInfo) {
        this.ongoingConnectionInfo = ongoingConnectionInfo;
    }

    /**
     * An error sink that gives the flag back, for a multicaster next to the caller's delegate.
     */
    public ErrorDelegate cancelOngoingActionOnError(AtomicBoolean flag) {
        return new ErrorDelegate() {
            @Override
            public void onError(Error error) {
                flag.set(false);
            }

            @Override
            public void onError(MAPIError error) {
                flag.set(false);
            }
        };
    }

    public Logger createLogger() {
        return (level, description) -> MPALogging.log(level + ": " + description);
    }

    /**
     * Connects, starts listening and starts the machine on the executor (the executor is not held
     * while the flow runs). When the machine stops, the connection is closed and activeFlag given
     * back; a failed connect gives the flag back and reports FAILED_TO_CONNECT_TO_TERMINAL.
     */
    public void startStateMachine(ExecutorService executor,
                                  AbstractOpiNlStateMachine<?, ?> stateMachine,
                                  OpiConnectionManager connectionManager,
                                  ErrorDelegate delegate,
                                  AtomicBoolean activeFlag) {
        connectionManager.setStateMachineManager(this);
        stateMachine.addStoppedListener(() -> release(connectionManager, activeFlag));
        executor.execute(() -> {
            try {
                connectionManager.connect();
                connectionManager.startListeningForMessages();
                stateMachine.start();
            } catch (IOException e) {
                MPALogging.log("Failed to connect to the terminal: " + e.getMessage(), e);
                release(connectionManager, activeFlag);
                delegate.onError(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL);
                delegate.onError(new Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL));
            }
        });
    }

    /**
     * As above, without a flag handed in. A reservation claims paymentActive without handing it
     * in, so paymentActive is given back when a reservation stops.
     */
    public void startStateMachine(ExecutorService executor,
                                  AbstractOpiNlStateMachine<?, ?> stateMachine,
                                  OpiConnectionManager connectionManager,
                                  ErrorDelegate delegate) {
        startStateMachine(executor, stateMachine, connectionManager, delegate,
                stateMachine instanceof ReservationStateMachine ? paymentActive : null);
    }

    /**
     * An abort on the running flow's connection: nothing is opened or closed here; the abort slot
     * is given back when the abort machine stops. The abort's errors reach the caller through its
     * communication delegate, so delegate is not used here.
     */
    public void startStateMachine(AbstractOpiNlStateMachine<?, ?> stateMachine,
                                  ExecutorService executor,
                                  ErrorDelegate delegate) {
        stateMachine.addStoppedListener(() -> abortActive.set(false));
        executor.execute(stateMachine::start);
    }

    private void release(OpiConnectionManager connectionManager, AtomicBoolean activeFlag) {
        connectionManager.close();
        connectionClosed(connectionManager);
        if (activeFlag != null) {
            activeFlag.set(false);
        }
    }

    /**
     * Forgets the connection if it is the one an abort would use.
     */
    void connectionClosed(OpiConnectionManager connectionManager) {
        OngoingConnectionInformation ongoing = ongoingConnectionInfo;
        if (ongoing != null && ongoing.getOpiConnectionManager() == connectionManager) {
            ongoingConnectionInfo = null;
        }
    }
}
