/*
 * Sets up Bugly crash reporting behind the ILog interface and forwards crash logs, caught
 * exceptions and the user id to it. onAppCreate loads the app key, debug flag and delay flag into
 * static fields. It then registers at once unless delay is configured; in that case registerBulgy
 * must be called later, for example with an Activity. registerBulgy reads the static appKey, so it
 * throws if no key has been loaded yet. The nested callback passes each crash's type label to
 * SDKReport while Bugly handles the crash.
 */
package com.kwai.sdk.allin.log;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BlogImpl implements ILog {
    private static final String PROPERTIES_FILENAME = "bugly.properties";
    public static boolean need_delay = false;
    public static boolean debug = false;
    public static String appKey = "";

    public BlogImpl() {
    }

    public int getMinSupport() {
        return 0;
    }

    @Override
    public void onAppCreate(Application application, String s) {
        appKey = this.getAppKey();
        debug = this.getDebug();
        need_delay = this.getDelay();
        // With delay configured, nothing registers here, and Bugly stays uninitialised until
        // registerBulgy is called elsewhere.
        if (!need_delay) {
            registerBulgy(null, debug);
        }
    }

    public static void registerBulgy(Activity activity, Boolean debug) {
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("key_bugly is null");
        }
        // A null activity falls back to the global context, as on the onAppCreate path; the
        // package name always comes from the global context.
        Context context = activity == null ? GlobalData.getContext() : activity;
        String pkName = GlobalData.getContext().getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Uploads are enabled only when the process name equals the package name or could not be
        // read, so a process named like com.app:push does not upload.
        strategy.setUploadProcess(processName == null || processName.equals(pkName));
        strategy.setCrashHandleCallback(new CrashCallBack());
        CrashReport.initCrashReport(context, appKey, debug, strategy);
        CrashReport.putUserData(context, "allinSdkVersion", AllInSDKClient.getVersion());
        CrashReport.putUserData(context, "channelSdkVersion", AllInSDKClient.getChannelSdkVersion());
        CrashReport.setAppChannel(context, AllInSDKClient.getChannel());
        Log.e("All_Bugly", "bugly register");
    }

    /**
     * Returns true only when bugly.properties has key_need_delay set to "true" in any letter case;
     * a missing file, a missing key or any other value gives false.
     */
    private boolean getDelay() {
        Context context = GlobalData.getContext();
        Map<String, String> map = AllInSdkUtil.getAssetConfigLines(context, "bugly.properties");
        if (map != null) {
            if (map.containsKey("key_need_delay")) {
                String delay = map.get("key_need_delay");
                return Boolean.valueOf(delay).booleanValue();
            }
        }
        return false;
    }

    /**
     * Looks the key up in three steps: the global property key_bugly, then key_bugly in the
     * bugly.properties asset, then a fixed fallback string. A key present in the asset but empty
     * stays empty, which makes registerBulgy throw.
     */
    private String getAppKey() {
        String key = GlobalData.getPropertieByKey("key_bugly", "");
        if (TextUtils.isEmpty(key)) {
            Context context = GlobalData.getContext();
            Map<String, String> map = AllInSdkUtil.getAssetConfigLines(context, "bugly.properties");
            if (map != null) {
                if (map.containsKey("key_bugly")) {
                    key = map.get("key_bugly");
                } else {
                    key = "YOUR_BUGLY_APP_ID";
                }
            } else {
                key = "YOUR_BUGLY_APP_ID";
            }
        }
        return key;
    }

    /**
     * Parses key_bugly_debug the same way getDelay parses its key: only "true", in any case,
     * enables Bugly debug mode.
     */
    private boolean getDebug() {
        Context context = GlobalData.getContext();
        Map<String, String> map = AllInSdkUtil.getAssetConfigLines(context, "bugly.properties");
        if (map != null) {
            if (map.containsKey("key_bugly_debug")) {
                String debug = map.get("key_bugly_debug");
                return Boolean.valueOf(debug).booleanValue();
            }
        }
        return false;
    }

    public void report(IReportData iReportData) {

    }

    public void onLogin(String s) {
        // A null or empty id is sent as an empty string.
        CrashReport.setUserId(TextUtils.isEmpty(s) ? "" : s);
    }

    public void logException(int typeIndex, String types, String summary, String detail, Map<String, String> maps) {
        int type = typeIndex;
        // Unsupported platform types fall back to 4
        if (type < 4 || type > 6) {
            if (type != 8) {
                BuglyLog.v("", "platform:" + type);
                type = 4;
            }
        }
        CrashReport.postException(type, types, summary, detail, maps);
    }

    public void logException(Thread thread, Throwable throwable) {
        CrashReport.postCatchedException(throwable, thread);
    }

    public void logCustom(String s, Map<String, String> map) {
    }

    public void logLogin(String s, Map<String, String> map) {
    }

    public void logPay(String s, Map<String, String> map) {
    }

    public void testJava() {
        CrashReport.testJavaCrash();
    }

    public void testANR() {
        CrashReport.testANRCrash();
    }

    public void testNative() {
        CrashReport.testNativeCrash();
    }

    public void crashLog(LogLevel logLevel, String str) {
        // Each level maps to the BuglyLog method of the same severity, except ASSERT, which is
        // written at error level; a null or unlisted level writes nothing.
        if (LogLevel.VERSION == logLevel) {
            BuglyLog.v("", str);
        } else if (LogLevel.INFO == logLevel) {
            BuglyLog.i("", str);
        } else if (LogLevel.DEBUG == logLevel) {
            BuglyLog.d("", str);
        } else if (LogLevel.WARN == logLevel) {
            BuglyLog.w("", str);
        } else if (LogLevel.ERROR == logLevel) {
            BuglyLog.e("", str);
        } else if (LogLevel.ASSERT == logLevel) {
            BuglyLog.e("", str);
        }

    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;

        String result;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline arguments are NUL-separated with no newline, so readLine returns the whole
            // content, and trim strips the trailing NUL characters because it removes every
            // character up to and including space.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }

            result = processName;
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }

        }

        return null;
    }

    public static class CrashCallBack extends CrashReport.CrashHandleCallback {
        /**
         * Codes 0 to 6 map to fixed labels from JAVA_CRASH to COCOS2DX_LUA; any other code gives
         * "unknown-" plus the code, so 9 becomes "unknown-9".
         */
        private static String getType(int crashType) {
            if (crashType == 0) {
                return "JAVA_CRASH";
            } else if (crashType == 1) {
                return "JAVA_CATCH";
            } else if (crashType == 2) {
                return "NATIVE";
            } else if (crashType == 3) {
                return "U3D";
            } else if (crashType == 4) {
                return "ANR";
            } else if (crashType == 5) {
                return "COCOS2DX_JS";
            } else {
                return crashType == 6 ? "COCOS2DX_LUA" : "unknown-" + crashType;
            }
        }

        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            // Exceptions from SDKReport are swallowed so they cannot interrupt Bugly's crash
            // handling, and the empty map adds no extra user data to the crash.
            try {
                SDKReport.onBuglyCallBack(getType(crashType));
            } catch (Exception e) {
            }
            return new HashMap<>();
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
