/*
 * Debug logging under one tag, gated by a volatile switch any thread may flip; logError writes a
 * warning with its stack trace whether or not the switch is on.
 */
package com.kuaishou.dfp.core.util;

import android.util.Log;

/**
 * The device id service's log, off unless setEnabled(true); errors are always logged.
 */
public final class Logger {
    private static final String TAG = "KWEDFP";
    private static volatile boolean sEnabled = false;

    private Logger() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void log(String message) {
        if (sEnabled) {
            // String.valueOf turns a null message into "null".
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void logError(Throwable e) {
        Log.w(TAG, String.valueOf(e), e);
    }
}
