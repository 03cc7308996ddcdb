/*
 * Static logging front. Each call goes to the ILog set through setLog, or to android.util.Log when
 * none is set, always under the tag [active], with the caller's name prefixed directly to the
 * message.
 */
package com.kwai.allinsdk.baseactivemonitor;

import android.util.Log;

import java.util.Map;

public class MonitorLog {
    private static final String TAG = "[active]";
    private static ILog sLog = null;

    /**
     * Passing null restores the android.util.Log fallback.
     */
    public static void setLog(ILog log){
        sLog = log;
    }
    public static void d(String clsName, String msg) {
        if (sLog != null){
            sLog.d(TAG,clsName + msg);
        }else {
            Log.d(TAG, (clsName + msg));
        }
    }

    public static void w(String clsName, String msg) {
        if (sLog != null){
            sLog.w(TAG,clsName + msg);
        } else {
            Log.w(TAG, clsName + msg);
        }
    }

    public static void e(String clsName, String msg) {
        if (sLog != null){
            sLog.e(TAG,clsName + msg);
        }else {
            Log.e(TAG, clsName + msg);
        }
    }

    /**
     * Without a sink the event goes nowhere else: only its action name is logged at debug level,
     * and the params are dropped.
     */
    public static void report(String action, Map<String, String> params) {
        if (sLog != null) {
            sLog.report(action, params);
        } else {
            d("report", "action:" + action);
        }
    }
}
