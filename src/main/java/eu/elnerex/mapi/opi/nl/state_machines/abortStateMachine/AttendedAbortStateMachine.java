package eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine;

import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;

/**
 * Abort at a staffed terminal: the plain AbortStateMachine, with display output going to the
 * flow's own delegate.
 */
public class AttendedAbortStateMachine extends AbortStateMachine {

    public static class Builder extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<AbortStateMachine, AttendedAbortStateMachine.Builder, CardServiceResponse> {

        @Override
        protected AttendedAbortStateMachine createConstruction() {
            return new AttendedAbortStateMachine();
        }
    }
}
