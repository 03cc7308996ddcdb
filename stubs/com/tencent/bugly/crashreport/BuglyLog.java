/*
 * Stand-in for the crash reporting SDK's BuglyLog (see CrashReport; the build leaves out the AAR's class
 * of the same name): the lines the SDK would attach to a crash report go to the Android log.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {

    public static void v(String tag, String msg) {
        Log.v(tag(tag), msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    private static String tag(String tag) {
        return tag == null || tag.isEmpty() ? "CrashReport" : tag;
    }
}
