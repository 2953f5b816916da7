/*
 * Holds one line of terminal text with its height and width formatting and an optional menu item
 * string. The fields are set only by the constructors and have no setters. Each value can be read
 * through a fluent accessor or an equivalent get-prefixed getter, and both return the same field.
 */
package eu.elnerex.mapi.core.payment;

@lombok.ToString
public class TextLine {
    private String text;
    private TextlineFormatting height;
    private TextlineFormatting width;
    private String menuItem;

    public TextLine(String text, TextlineFormatting height, TextlineFormatting width, String menuItem) {
        this.text = text;
        this.height = height;
        this.width = width;
        this.menuItem = menuItem;
    }



    public String text() {
        return text;
    }

    public TextlineFormatting height() {
        return height;
    }

    public TextlineFormatting width() {
        return width;
    }

    public String menuItem() {
        return menuItem;
    }


    /**
     * Leaves menuItem null, so menuItem() and getMenuItem() return null for lines built this way.
     */
    public TextLine(String text, TextlineFormatting height, TextlineFormatting width) {
        this.text = text;
        this.height = height;
        this.width = width;
    }

    /**
     * Defaults both height and width to SINGLE and leaves menuItem null. For example, new
     * TextLine("Total") has height SINGLE, width SINGLE and menuItem null.
     */
    public TextLine(String text) {
        this.text = text;
        this.height = TextlineFormatting.SINGLE;
        this.width = TextlineFormatting.SINGLE;
    }

    public String getText() {
        return this.text;
    }

    public TextlineFormatting getHeight() {
        return this.height;
    }

    public TextlineFormatting getWidth() {
        return this.width;
    }

    public String getMenuItem() {
        return this.menuItem;
    }
}
