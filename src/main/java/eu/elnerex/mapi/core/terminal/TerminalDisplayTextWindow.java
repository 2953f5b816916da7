/*
 * Names three terminal display screens, each paired with a fixed description string read through
 * description(); no lookup from that string back to a constant is provided.
 */
package eu.elnerex.mapi.core.terminal;

public enum TerminalDisplayTextWindow {
    SCREEN_WAIT_FOR_CARD("ScreenWaitForCard"),
    SCREEN_AT_WAIT_FOR_FOLLOW_UP("ScreenAtWaitForFollowUp"),
    SCREEN_AT_DELIVERY_BOX("ScreenAtDeliveryBox");

    private final String description;

    public String description() {
        return this.description;
    }

    TerminalDisplayTextWindow(String description) {
        this.description = description;
    }
}
