/*
 * Runs a callback on the Android main thread when Android classes are present, and runs it
 * directly on the calling thread otherwise. A lazily created shared instance keeps one Handler
 * bound to the main Looper. The Handler is built on the first Android call and then reused.
 */
package eu.elnerex.mapi.core.machine;

import android.os.Handler;
import android.os.Looper;

public class AndroidMainLoopScheduler {

    private static AndroidMainLoopScheduler instance;
    private Handler handler;

    public interface Executable {
        void execute();
    }

    public static AndroidMainLoopScheduler instance(){
        if(instance == null) instance = new AndroidMainLoopScheduler();
        return instance;
    }

    public void execute(Executable executable) {
        if (PLATFORM.ANDROID.equals(platform())) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // Posting returns at once, and the callback runs later on the main thread, so execute
            // does not wait for it.
            handler.post(executable::execute);
        } else {
            executable.execute();
        }
    }

    private PLATFORM platform(){
        PLATFORM platform;
        try {
            // The platform is decided by whether this class can be loaded, and the check repeats
            // on every execute call.
            Class.forName("android.os.Build");
            platform = PLATFORM.ANDROID;
        } catch (ClassNotFoundException e) {
            platform = PLATFORM.OTHER;
        }
        return platform;
    }

    private enum PLATFORM {
        ANDROID,
        OTHER
    }
}
