/*
 * Stand-in for the crash reporting SDK's CrashReport (the served AAR runs under Robolectric, but
 * it reports to its own servers, which can't be had here, and it looks their names up through the
 * machine's resolver; the build leaves the AAR's own class out). It keeps what it is given
 * (app id, debug flag, channel, user id, user data, posted exceptions) for tests to read, and, like
 * the SDK, catches the app's uncaught exceptions: the strategy's callback is told of each one
 * (type 0, Java crash) before the previous handler runs. Nothing is uploaded.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";

    private static volatile Context sContext;
    private static volatile String sAppId;
    private static volatile String sChannel;
    private static volatile String sUserId = "10000";
    private static volatile UserStrategy sStrategy;
    private static final Map<String, String> USER_DATA = Collections.synchronizedMap(new HashMap<String, String>());
    private static final List<String> POSTED = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized void initCrashReport(Context context, String appId, boolean debug,
            UserStrategy strategy) {
        if (context == null || appId == null || appId.isEmpty()) {
            Log.e(TAG, "init needs a context and an app id");
            return;
        }
        sContext = context.getApplicationContext();
        sAppId = appId;
        sStrategy = strategy;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof CrashCatcher)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashCatcher(previous));
        }
    }

    public static String getAppID() {
        return sAppId;
    }

    public static void putUserData(Context context, String key, String value) {
        USER_DATA.put(key, value);
    }

    public static String getUserData(Context context, String key) {
        return USER_DATA.get(key);
    }

    public static void setAppChannel(Context context, String channel) {
        sChannel = channel;
    }

    public static String getAppChannel() {
        return sChannel;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static void postException(int type, String exceptionName, String message, String stack,
            Map<String, String> extra) {
        POSTED.add(type + ":" + exceptionName + ":" + message);
    }

    public static void postCatchedException(Throwable throwable, Thread thread) {
        POSTED.add("caught:" + throwable.getClass().getName() + ":" + throwable.getMessage());
    }

    /** The exceptions posted so far, as "type:name:message", oldest first. */
    public static List<String> posted() {
        synchronized (POSTED) {
            return new ArrayList<>(POSTED);
        }
    }

    public static void testJavaCrash() {
        throw new RuntimeException("This Crash create for Test! You can go to Bugly see more detail!");
    }

    public static void testANRCrash() {
        POSTED.add("4:ANR:test");
    }

    public static void testNativeCrash() {
        POSTED.add("2:NATIVE:test");
    }

    private static final class CrashCatcher implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        CrashCatcher(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            UserStrategy strategy = sStrategy;
            if (strategy != null && strategy.getCrashHandleCallback() != null) {
                StringWriter stack = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stack));
                try {
                    strategy.getCrashHandleCallback().onCrashHandleStart(0, throwable.getClass().getName(),
                            String.valueOf(throwable.getMessage()), stack.toString());
                } catch (Throwable ignore) {
                    // a failing callback must not hide the crash
                }
            }
            POSTED.add("0:" + throwable.getClass().getName() + ":" + throwable.getMessage());
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }

    public static class UserStrategy {
        private final Context context;
        private boolean uploadProcess = true;
        private CrashHandleCallback callback;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public synchronized void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }

        public synchronized void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }

        public synchronized CrashHandleCallback getCrashHandleCallback() {
            return callback;
        }
    }

    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage,
                String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage,
                String errorStack) {
            return null;
        }
    }
}
