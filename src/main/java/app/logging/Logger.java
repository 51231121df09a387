/*
 * A static gate over android.util.Log. Each helper writes only while enabled is true, so logging
 * is off by default and can be switched at run time from any thread.
 */
package app.logging;

import android.util.Log;

/**
 * The SDK's log: writes through android.util.Log, and stays silent until enabled is set.
 */
public final class Logger {
    public static volatile boolean enabled = false;

    private Logger() {
    }

    public static boolean isLoggable(int priority) {
        // Every priority the helpers pass is at least VERBOSE, so enabled alone decides.
        return enabled && priority >= Log.VERBOSE;
    }

    public static void debug(String tag, String msg) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable throwable) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, msg, throwable);
        }
    }
}
