package eu.elnerex.mapi.opi.nl.state_machines;

/**
 * The terminal's start menu: a Menu request that runs until the cashier leaves the menu. A receipt
 * printed from the menu goes to the delegate as it comes (SubMenuStateMachine), so it is not
 * printed a second time when the menu ends.
 */
public class StartMenuStateMachine extends ServiceRequestStateMachine implements SubMenuStateMachine {

    public static class Builder extends ServiceRequestStateMachine.Builder {

        @Override
        protected StartMenuStateMachine createConstruction() {
            return new StartMenuStateMachine();
        }
    }

    @Override
    protected void handleProcessPrinterAndJournalOutputDeviceRequest() {
        super.handleProcessPrinterAndJournalOutputDeviceRequest();
        context().customerReceipt(null);
    }
}
