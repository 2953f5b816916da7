package eu.elnerex.mapi.opi.core.util;

import java.util.Collections;
import java.util.List;

public final class UsefulMethods {

    private UsefulMethods() {
    }

    public static boolean notNull(Object object) {
        return object != null;
    }

    public static boolean notAnEmptyString(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * A read-only view; null stays null, since callers test for it.
     */
    public static <T> List<T> unmodifiableList(List<T> list) {
        return list == null ? null : Collections.unmodifiableList(list);
    }
}
