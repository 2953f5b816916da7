package eu.elnerex.mapi.core.util;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request ids: numeric strings of at most 9 digits, which is what the terminals accept. Responses
 * are matched to requests by this id, so the counter is shared and starts at a random point.
 */
public final class Id {

    private static final int MAX = 999_999_999;
    private static final AtomicInteger counter = new AtomicInteger(ThreadLocalRandom.current().nextInt(MAX));

    private Id() {
    }

    public static String generate() {
        return String.valueOf(counter.updateAndGet(id -> id % MAX + 1));
    }
}
