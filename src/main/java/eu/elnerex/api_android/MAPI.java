package eu.elnerex.api_android;

import android.content.Context;

/**
 * Start-up of the SDK in the app. Safe to call on every onCreate.
 */
public final class MAPI {

    // The application context, not the Activity, so that no screen is kept alive by the SDK.
    private static Context applicationContext;

    private MAPI() {
    }

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
