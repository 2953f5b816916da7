/*
 * Receives terminal output and input requests as callbacks: display text, cashier prompts, audio
 * and menus. Every method has an empty default body, so an implementation overrides only what its
 * device can handle, and any other request is silently dropped.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.Menu;
import eu.elnerex.mapi.core.MenuInputCallback;

import java.util.List;

public interface TerminalOutputDelegate {
    default void cardUID(String cardUID) {
    }

    @Deprecated
    default void showTerminalOutput(List<String> texts) {
    }

    default void showTerminalOutputLines(List<TextLine> lines) {
    }

    default void showOnCustomerDisplay(MainTextRequest mainRequest,
                                       DisplayTextRequest displayRequest) {
    }

    default void showOnCustomerDisplay(List<TextLine> lines) {
    }


    /**
     * The default never invokes the callback, so code waiting for the cashier's answer gets no
     * reply unless this method is overridden; showTerminalOutputMenu behaves the same with its
     * callback.
     */
    default void askCashierInput(CashierInput input, InputCallback callback) {
    }


    default void playAudioOutput(AudioOutput audioOutput) {
    }
    default void stopMenu() {
    }

    default void showTerminalOutputMenu(MenuInputCallback callback, Menu menu) {
    }
}
