package eu.elnerex.api_android;

import android.content.Context;

/**
 * Start-up of the SDK in the app. Safe to call on every onCreate.
 */
public final class MAPI {

    private MAPI() {
    }

    /**
     * Nothing in the SDK needs the context yet.
     */
    public static void initialize(Context context) {
    }
}
