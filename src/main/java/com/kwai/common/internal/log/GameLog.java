package com.kwai.common.internal.log;

/**
 * The game's own log lines (AllInSDKClient.printlnLog), written through Flog at their level so
 * they reach logcat and the uploaded log file with the SDK's lines.
 */
public class GameLog {

    private static final String TAG = "GameLog";

    public static void writeLog(ILog.LogLevel level, String info) {
        writeLog(level, TAG, info);
    }

    /**
     * A null level is written at debug level.
     */
    public static void writeLog(ILog.LogLevel level, String tag, String info) {
        String t = tag == null ? TAG : tag;
        if (level == null) {
            Flog.d(t, info);
            return;
        }
        switch (level) {
            case VERBOSE:
                Flog.v(t, info);
                break;
            case INFO:
                Flog.i(t, info);
                break;
            case WARN:
                Flog.w(t, info);
                break;
            case ERROR:
                Flog.e(t, info);
                break;
            case DEBUG:
            default:
                Flog.d(t, info);
                break;
        }
    }
}
