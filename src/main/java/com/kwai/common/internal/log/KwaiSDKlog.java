package com.kwai.common.internal.log;

/**
 * The SDK log under the name some parts of the SDK use; every line goes through Flog.
 */
public class KwaiSDKlog {

    public static void v(String tag, String msg) {
        Flog.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Flog.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Flog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Flog.e(tag, msg);
    }
}
