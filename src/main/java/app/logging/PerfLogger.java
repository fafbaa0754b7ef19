/*
 * Single shared logger that writes debug lines to Logcat under the PerfLogger tag.
 */
package app.logging;

import android.util.Log;

/**
 * Logger for the performance utilities, shared through a single instance.
 */
public class PerfLogger {
    private static final String TAG = "PerfLogger";

    private static volatile PerfLogger instance;

    private PerfLogger() {
    }

    public static PerfLogger getInstance() {
        // The volatile outer check skips the lock once the instance is set. The inner check stops
        // two threads that both saw null from building two loggers.
        if (instance == null) {
            synchronized (PerfLogger.class) {
                if (instance == null) {
                    instance = new PerfLogger();
                }
            }
        }
        return instance;
    }

    public void log(String msg) {
        Log.d(TAG, msg);
    }
}
