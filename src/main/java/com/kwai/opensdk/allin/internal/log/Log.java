package com.kwai.opensdk.allin.internal.log;

/**
 * Log of the channel SDK. Lines go to the app log set by KwaiAPIFactory.init; while none is set
 * they go to android.util.Log. A null message is logged as "null".
 */
public final class Log {
    private static volatile ILog sAppLog;

    private Log() {
    }

    public static void setAppLog(ILog appLog) {
        sAppLog = appLog;
    }

    public static void v(String tag, String msg) {
        ILog log = sAppLog;
        if (log != null) {
            log.v(tag, String.valueOf(msg));
        } else {
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        ILog log = sAppLog;
        if (log != null) {
            log.d(tag, String.valueOf(msg));
        } else {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        ILog log = sAppLog;
        if (log != null) {
            log.i(tag, String.valueOf(msg));
        } else {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        ILog log = sAppLog;
        if (log != null) {
            log.w(tag, String.valueOf(msg));
        } else {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        ILog log = sAppLog;
        if (log != null) {
            log.e(tag, String.valueOf(msg));
        } else {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
