/*
 * Adapts the library's MPALogger interface to Android logging, writing each message at verbose
 * level under a fixed tag.
 */
package demo.mapi.ccv.eu.mapi_demo;

import android.util.Log;

import eu.elnerex.mapi.core.logging.MPALogger;

public class AndroidLogger implements MPALogger {

    private final String tag;

    public AndroidLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(String message) {
        Log.v(tag, message);
    }

}
