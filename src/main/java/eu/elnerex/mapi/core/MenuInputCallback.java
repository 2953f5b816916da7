package eu.elnerex.mapi.core;

public interface MenuInputCallback {
    void menuItemSelected(String menuItem);

    void abort();
}
