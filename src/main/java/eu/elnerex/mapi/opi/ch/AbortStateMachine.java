/*
 * OPI-CH subclass of the OPI-NL abort state machine; it adds nothing but its own Builder.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;

/**
 * OPI-CH abort: the OPI-NL AbortRequest flow, sent on its own connection.
 */
public class AbortStateMachine extends eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.AbortStateMachine {

    /**
     * The builder's type parameter is the OPI-NL class, so callers see that type, while the
     * instance actually created is this CH subclass.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.AbortStateMachine, Builder, CardServiceResponse> {

        @Override
        protected AbortStateMachine createConstruction() {
            return new AbortStateMachine();
        }
    }
}
