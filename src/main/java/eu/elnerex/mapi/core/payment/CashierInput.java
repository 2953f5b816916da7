package eu.elnerex.mapi.core.payment;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Input the terminal asks of the cashier: the prompt text, the lines shown with it, and the
 * command that says what kind of answer is expected.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class CashierInput {
    private String text;
    private List<TextLine> textLines;
    private CommandRequest command;
}
