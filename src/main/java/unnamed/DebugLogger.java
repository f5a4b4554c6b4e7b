/*
 * Keeps one shared logger, reached through getInstance, whose log method sends each message to the
 * platform debug log under a fixed tag.
 */
package unnamed;

import android.util.Log;

/**
 * Writes debug messages to the platform log.
 */
public final class DebugLogger {
    private static final String TAG = "DebugLogger";
    private static final DebugLogger instance = new DebugLogger();

    public static DebugLogger getInstance() {
        return instance;
    }

    public final void log(String message) {
        Log.d(TAG, message);
    }
}
