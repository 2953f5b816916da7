package eu.elnerex.mapi.opi.core.util;

/**
 * A builder that fills in the object it will return: subclasses set the fields of construction.
 */
public abstract class AbstractBuilder<T> {

    protected final T construction;

    protected AbstractBuilder() {
        construction = createConstruction();
    }

    protected abstract T createConstruction();

    public T build() {
        return construction;
    }
}
