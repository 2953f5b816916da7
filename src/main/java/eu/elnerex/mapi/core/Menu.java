package eu.elnerex.mapi.core;

import eu.elnerex.mapi.core.payment.TextLine;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Builder
@Getter
@Accessors(fluent = true)
@ToString
public class Menu {
    private String title;
    private List<TextLine> items;
}
