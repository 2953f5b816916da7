package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.api.request.Param;

/**
 * A name/value parameter of a Flexo response, with the same XML mapping as Param.
 */
public class FlexoParameter extends Param {

    public FlexoParameter(String name, String value) {
        super(name, value);
    }

    @Override
    public String toString() {
        return "FlexoParameter(name=" + name() + ", value=" + value() + ")";
    }
}
