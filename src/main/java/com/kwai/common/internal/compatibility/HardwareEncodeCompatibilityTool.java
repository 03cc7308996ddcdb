/*
 * Decides whether the device's hardware video encoder may be used by running a one-time
 * encode/decode test on background threads and saving the verdict in shared preferences.
 * startCheck must run first: it stores the application context that every preference read needs,
 * checks flags left by the previous process for crashes during recording or testing, and launches
 * the test. A test thread and a 20-second timeout thread race under sLock, and whichever sets
 * sCompatibility first records success, failure or timeout through ConfigHelper and logs through
 * HardwareEncodeCompatibilityLogger. Callers then ask isHardwareEncodeCompatible, which also takes
 * later recording errors, timeouts and crashes into account.
 */
package com.kwai.common.internal.compatibility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public final class HardwareEncodeCompatibilityTool {
    /**
     * Appended to every ConfigHelper key and compared in its static block; raising it discards all
     * stored results, so the test runs again.
     */
    public final static int VERSION = 7;
    /**
     * Guards sCompatibility so that only the first of the test and timeout threads decides the
     * outcome.
     */
    public final static Object sLock = new Object();
    private static final String PREF_NAME = "kwai_game_live_open_sdk";
    static final String TAG = "RecorderCompatibility";
    /**
     * Set only by the first startCheck call; getPreferences and getTestCacheFile dereference it,
     * so they require startCheck to have run.
     */
    private static WeakReference<Context> mContext;
    /**
     * Makes testHardwareEncodeCompatibility do its work at most once per process.
     */
    private static boolean sTested;
    /**
     * Null while the test is undecided; the first thread to set it picks which callback fires.
     */
    private static Boolean sCompatibility;
    /**
     * True when the previous process left the wait_stop flag set, meaning it ended between
     * setHardwareEncodeStartState and setHardwareEncodeStopState.
     */
    private static boolean sHasUnCatchedCrashWhenHardwareRecording;

    public static Boolean getEncodeCompatibilityTestResult() {
        return ConfigHelper.getEncodeCompatibilityTestResult();
    }

    private static File getTestCacheFile() {
        return new File(mContext.get().getCacheDir(), "encode.mp4");
    }

    public static void handleHardwareEncodeRecordingException(Throwable throwable) {
        // The error flag is persisted under a versioned key, so isHardwareEncodeCompatible returns
        // false from now until VERSION changes, even after a passing test.
        ConfigHelper.setEncodeErrorOccur();
        HardwareEncodeCompatibilityLogger.onExceptionWhenRecording(throwable);
    }

    public static boolean isHardwareEncodeCompatible() {
        // Returns false until a verdict exists; afterwards true only if the test passed and no
        // recording error, recording timeout or startup-detected crash has been recorded.
        Boolean result = ConfigHelper.getEncodeCompatibilityTestResult();
        if (result != null) {
            Log.v(TAG, "compatibility" + " " + result + " Error " + ConfigHelper.isEncodeErrorOccur() + " Crash " + sHasUnCatchedCrashWhenHardwareRecording);
            return result && !ConfigHelper.isEncodeErrorOccur() && !sHasUnCatchedCrashWhenHardwareRecording && !ConfigHelper.isEncodeTimeout();
        }
        return false;
    }

    public static boolean isHardwareEncodeEnabled(Context context) {
        // A separate switch in another preference file; setEncodeCompatibilityTestResult copies
        // each verdict into it, and setHardwareEncodeEnabled can overwrite it later.
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean("LivePartnerHardwareEncodeEnabled", false);
    }

    public static boolean isTestOver() {
        // The test counts as over once any verdict is stored, including failure and timeout.
        return ConfigHelper.getEncodeCompatibilityTestResult() != null;
    }

    private static void onFailed(Throwable throwable, long cost) {

        // startCheck passes a cost of -1 when failure is inferred from a crash in an earlier
        // process rather than measured.
        ConfigHelper.setEncodeCompatibilityTestResult(false);
        HardwareEncodeCompatibilityLogger.onFailed(throwable, cost);
    }

    private static void onSuccess(long cost) {
        ConfigHelper.setEncodeCompatibilityTestResult(true);
        HardwareEncodeCompatibilityLogger.onSuccess(cost);
    }

    private static void onTimeout(long time) {
        ConfigHelper.setEncodeCompatibilityTestResult(false);
        HardwareEncodeCompatibilityLogger.onTimeout(time);
    }

    public static void setHardwareEncodeEnabled(Context context, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean("LivePartnerHardwareEncodeEnabled", enabled)
                .apply();
    }

    public static void setHardwareEncodeStartState() {
        // Persists a per-process flag; if the process dies before the stop call clears it, the
        // next startCheck finds it set and treats that as a crash.
        ConfigHelper.setWaitHardwareStop(true);
    }

    public static void setHardwareEncodeStopState() {
        ConfigHelper.setWaitHardwareStop(false);
    }

    public static void setHardwareEncodeTimeout(long time) {
        // Like a recording error, a timeout is persisted and disables compatibility for all later
        // checks.
        ConfigHelper.setEncodeTimeout();
        HardwareEncodeCompatibilityLogger.onRecordTimeout(time);
    }

    public static void startCheck(final Context context) {
        // mContext is null only on the first call in a process, so later calls do nothing.
        if (mContext == null) {
            mContext = new WeakReference<>(context.getApplicationContext());
            sHasUnCatchedCrashWhenHardwareRecording = ConfigHelper.isWaitHardwareStop();
            // ENCODE_CRASH_REPORTED is persisted, so the crash is logged at most once per VERSION.
            if (ConfigHelper.isWaitHardwareStop() && !ConfigHelper.isEncodeCrashReported()) {
                HardwareEncodeCompatibilityLogger.onCrashHappenedWhenRecording();
                ConfigHelper.setEncodeCrashReported();
            }

            // A still-set wait_test_stop flag means an earlier test thread never reached its
            // cleanup, so the process most likely died mid-test; a failure is stored and the test
            // is not retried.
            if (ConfigHelper.isWaitHardwareTestStop()) {
                ConfigHelper.setEncodeCompatibilityTestResult(false);
                onFailed(new Exception("uncatched crash when tesing"), -1L);
            }
            Log.v(TAG, "test_ready");
            setHardwareEncodeStartState();
            // This call only starts threads and returns, so the start/stop flags around it cover
            // setup, not the test run itself.
            testHardwareEncodeCompatibility();
            setHardwareEncodeStopState();
        }
    }

    public static synchronized void testHardwareEncodeCompatibility() {

        if (sTested == true) {
            return;
        }

        sTested = true;

        // A verdict saved by an earlier process skips the test entirely.
        if (ConfigHelper.getEncodeCompatibilityTestResult() != null) {
            Log.v(TAG, "compatibility testing return:" + "result:" + ConfigHelper.getEncodeCompatibilityTestResult());
            return;
        }

        if (getTestCacheFile().exists()) {
            // a previous test run did not finish
            Log.v(TAG, "compatibility testing return:" + "cache is exist");
            return;
        }

        try {
            // The empty file is both the encoder's output path and a marker; only the test thread
            // deletes it, so a process dying mid-test leaves it behind and the next process will
            // not retest.
            getTestCacheFile().createNewFile();
        } catch (IOException e) {
            HardwareEncodeCompatibilityLogger.onStorageError(e);
            return;
        }
        Log.v(TAG, "compatibility testing");


        synchronized (sLock) {
            // Resets to undecided so both threads start from the same state.
            sCompatibility = null;
        }

        final Thread timeoutThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Sleeps 20 000 ms; the test thread interrupts this early when it finishes,
                    // and since sCompatibility is already set by then, no timeout is recorded.
                    Thread.sleep(20 * 1000);
                } catch (InterruptedException e) {
                    // ignore interruption
                }
                synchronized (sLock) {
                    if (sCompatibility == null) {
                        sCompatibility = false;
                        onTimeout(20 * 1000);
                    }
                }
            }
        };

        final Thread testThread = new Thread() {
            @Override
            public void run() {
                ConfigHelper.setWaitHardwareTestStop(true);
                long start = System.currentTimeMillis();
                // The encode/decode test runs only on API 18 and higher; older systems are
                // recorded as failed at once.
                if (Build.VERSION.SDK_INT >= 18) {
                    try {
                        EncodeDecodeTest test = new EncodeDecodeTest();
                        test.testEncodeDecodeVideoFromBufferToBuffer720p(getTestCacheFile().getAbsolutePath());
                        synchronized (sLock) {
                            // If the timeout thread has already decided, a late success is dropped
                            // and the stored verdict stays false.
                            if (sCompatibility == null) {
                                sCompatibility = true;
                                onSuccess(System.currentTimeMillis() - start);
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        synchronized (sLock) {
                            // onFailed runs only while undecided, but sCompatibility is set to
                            // false either way.
                            if (sCompatibility == null) {
                                onFailed(throwable, System.currentTimeMillis() - start);
                            }
                            sCompatibility = false;
                        }
                    }


                } else {
                    synchronized (sLock) {
                        if (sCompatibility == null) {
                            onFailed(new UnsupportedOperationException("System version too low"), System.currentTimeMillis() - start);
                        }
                        sCompatibility = false;
                    }
                }

                // Cleanup runs on every path of this thread, so the in-progress flag and marker
                // file are removed after any finished test.
                timeoutThread.interrupt();
                ConfigHelper.setWaitHardwareTestStop(false);
                getTestCacheFile().delete();
            }
        };

        Log.v(TAG, "test_start");
        // The timer starts before the test so the 20 seconds include the test thread's startup.
        timeoutThread.start();
        testThread.start();
    }

    /**
     * Stores all state in the "encode_config" preferences opened with MODE_MULTI_PROCESS; every
     * key carries VERSION, and the wait flags also carry the process name so each process tracks
     * its own recording and test state.
     */
    static final class ConfigHelper {
        private static final String ENCODE_COMPATIBILITY = "hardware_encode_compatibility:" + HardwareEncodeCompatibilityTool.VERSION;
        private static final String ENCODE_CRASH_REPORTED = "hardware_encode_crash_reported:" + HardwareEncodeCompatibilityTool.VERSION;
        private static final String ENCODE_ERROR_OCCUR = "hardware_encode_occur:" + HardwareEncodeCompatibilityTool.VERSION;
        private static final String ENCODE_TIMEOUT = "hardware_encode_timeout:" + HardwareEncodeCompatibilityTool.VERSION;
        private static final String VERSION = "version";
        private static String sProcessName;

        static {
            SharedPreferences sp = getPreferences();
            // The stored version defaults to 1, so a stored 6 or a fresh file both differ from 7:
            // everything is cleared, 7 is written and the marker file is deleted; commit makes
            // this synchronous before any read.
            if (sp.getInt(VERSION, 1) != HardwareEncodeCompatibilityTool.VERSION) {
                sp.edit()
                        .clear()
                        .putInt(VERSION, HardwareEncodeCompatibilityTool.VERSION)
                        .commit();

                Log.v(TAG, "version changed clear result");
                getTestCacheFile().delete();
            }
        }

        /**
         * Three states: null when no test has finished, otherwise the stored true or false.
         */
        static Boolean getEncodeCompatibilityTestResult() {
            SharedPreferences sp = getPreferences();
            if (sp.contains(ENCODE_COMPATIBILITY)) {
                return sp.getBoolean(ENCODE_COMPATIBILITY, false);
            }
            return null;
        }

        private static SharedPreferences getPreferences() {
            return mContext.get().getSharedPreferences("encode_config", Context.MODE_MULTI_PROCESS);
        }

        private static String getProcessName(Context cxt) {
            // The name is cached after the first successful lookup; a failed lookup returns null
            // and is retried next time.
            if (!TextUtils.isEmpty(sProcessName)) {
                return sProcessName;
            }
            try {
                int pid = android.os.Process.myPid();
                ActivityManager manager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
                if (manager == null) {
                    return null;
                }
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
                        if (runningAppProcess.pid == pid) {
                            sProcessName = runningAppProcess.processName;
                            return sProcessName;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        static boolean isEncodeCrashReported() {
            return getPreferences().getBoolean(ENCODE_CRASH_REPORTED, false);
        }

        static boolean isEncodeErrorOccur() {
            return getPreferences().getBoolean(ENCODE_ERROR_OCCUR, false);
        }

        static boolean isEncodeTimeout() {
            return getPreferences().getBoolean(ENCODE_TIMEOUT, false);
        }

        static boolean isWaitHardwareStop() {
            // Concatenation gives keys like p7wait_stop for a process named p, or null7wait_stop
            // when the name cannot be found.
            String key = getProcessName(mContext.get()) + HardwareEncodeCompatibilityTool.VERSION + "wait_stop";
            return getPreferences().getBoolean(key, false);
        }

        static boolean isWaitHardwareTestStop() {
            String key = getProcessName(mContext.get()) + HardwareEncodeCompatibilityTool.VERSION + "wait_test_stop";
            return getPreferences().getBoolean(key, false);
        }

        static void setEncodeCompatibilityTestResult(boolean result) {
            getPreferences().edit().putBoolean(ENCODE_COMPATIBILITY, result).commit();
            // Each verdict also overwrites the user-facing enabled switch, replacing any earlier
            // setHardwareEncodeEnabled choice.
            HardwareEncodeCompatibilityTool.setHardwareEncodeEnabled(mContext.get(), result);
        }

        static void setEncodeCrashReported() {
            getPreferences().edit().putBoolean(ENCODE_CRASH_REPORTED, true).commit();
        }

        static void setEncodeErrorOccur() {
            getPreferences().edit().putBoolean(ENCODE_ERROR_OCCUR, true).commit();
        }

        static void setEncodeTimeout() {
            getPreferences().edit().putBoolean(ENCODE_TIMEOUT, true).commit();
        }

        static void setWaitHardwareStop(boolean result) {
            String key = getProcessName(mContext.get()) + HardwareEncodeCompatibilityTool.VERSION + "wait_stop";
            getPreferences().edit().putBoolean(key, result).commit();
        }

        static void setWaitHardwareTestStop(boolean result) {
            String key = getProcessName(mContext.get()) + HardwareEncodeCompatibilityTool.VERSION + "wait_test_stop";
            getPreferences().edit().putBoolean(key, result).commit();
        }
    }

    /**
     * Writes only to Logcat; failures and recording exceptions go to the error level, the rest to
     * verbose or debug.
     */
    static class HardwareEncodeCompatibilityLogger {
        static void onCrashHappenedWhenRecording() {
            Log.v(TAG, "crash happened when recording");
        }

        static void onExceptionWhenRecording(Throwable throwable) {
            Log.e(TAG, "onExceptionWhenRecording", throwable);

        }

        static void onFailed(Throwable throwable, long time) {
            Log.e(TAG, "onFailed", throwable);
        }

        static void onRecordTimeout(long timeout) {
            Log.v(TAG, "record timeout " + timeout);
        }

        static void onStorageError(IOException e) {
            Log.d(TAG, "onStorageError", e);

        }

        static void onSuccess(long time) {
            Log.v(TAG, "compatibility success cost " + time);
        }

        static void onTimeout(long timeout) {
            Log.v(TAG, "timeout " + timeout);
        }
    }
}
