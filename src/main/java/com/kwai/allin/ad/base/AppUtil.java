/*
 * Static helpers for app-level Android facts and small persistence. Every SharedPreferences read
 * and write here goes to the one private file named by KEY_SP_ALL_AD, so the string, int and long
 * helpers share one key space, and a key must be read back with the same type it was written with.
 * The package name and version are cached in static fields after the first lookup with a non-null
 * Context, so later calls may pass null. Other helpers check whether an app is installed, launch
 * another app, and build an android_id based device id.
 */
package com.kwai.allin.ad.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class AppUtil {

    public static final String KEY_CHANNEL_CONFIG = "KEY_CHANNEL_CONFIG";
    /**
     * Template with one %s placeholder, so each substituted value yields its own key.
     */
    public static final String KEY_AD_DRIFT = "KEY_AD_DRIFT_%s";
    public static final String KEY_LOCAL_AD = "KEY_LOCAL_AD_%s";
    public static final String KEY_ACTIVE_TIME = "KEY_ACTIVE_TIME";

    /**
     * Filled lazily by getPackageName and stays null until a call supplies a non-null Context.
     */
    private static String packageName;
    /**
     * Index 0 holds versionName and index 1 holds versionCode as text; getPackageVersion hands
     * this same array instance to every caller.
     */
    private static String[] version = new String[2];

    /**
     * commit() writes synchronously and returns whether the write succeeded; a null context
     * returns false without writing anything.
     */
    public static boolean saveSP(Context context, String key , String value){
        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE);
            return sp.edit().putString(key, value).commit();
        }

        return false;
    }

    public static String getSP(Context context, String key) {
        // A null context gives "", the same value as a missing key, so callers cannot tell the two
        // apart.
        if (context == null) return "";
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager packageManager = context.getPackageManager();
        // loadLabel resolves the label through PackageManager and returns a CharSequence; toString
        // drops any styling.
        return applicationInfo.loadLabel(packageManager).toString();
    }

    public static int getAppIconRes(Context context) {
        // Returns a resource id, not a drawable; 0 means the manifest sets no icon.
        return context.getApplicationContext().getApplicationInfo().icon;
    }

    public static int getAppLabelRes(Context context) {
        // Returns 0 when the label is a literal string rather than a string resource.
        return context.getApplicationContext().getApplicationInfo().labelRes;
    }

    /**
     * Initialized at class load, so the helpers above can use it even though it is declared after
     * them.
     */
    private static final String KEY_SP_ALL_AD = "KEY_SP_ALL_AD";

    /**
     * apply() queues the write and returns at once; unlike saveSP there is no null check, so
     * context must be non-null.
     */
    public static void saveSPApply(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static void saveSPApply(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).apply();
    }

    public static int getSPValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD,Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return sp.getInt(key, 0);
    }

    public static long getSPValueAsLong(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD,Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    public static void saveSPApply(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).apply();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context or an empty package name returns false without asking PackageManager.
        if (null != context && !TextUtils.isEmpty(packageName)) {
            PackageInfo info = null;

            try {
                // NameNotFoundException is swallowed, leaving info null, so the method reports the
                // app as not installed.
                info = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            return info != null;
        } else {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            // The intent is null when the package is absent or has no launcher entry; then nothing
            // is started.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    public static String getErrorMsgAsJSON(int errorCode, String errorMsg) {
        // Joins the code and message with an underscore, for example 102 and "x" give "102_x".
        return errorCode + "_" + errorMsg;
    }

    public static String getPackageName(Context context) {
        // PackageManager is queried only while the cache is empty; once set, the cached name is
        // returned even for a null context.
        if( TextUtils.isEmpty(packageName) && context != null ) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    private static final String SOFT_DID_FORMAT = "ANDROID_%1$s_%2$s";

    /**
     * 获取 android_id 作为辅助版本的 device_id。
     */
    public static String getAndroidIdAsDeviceId(Context context) {
        String androidId = Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Only values that pass isLegalAndroidId get the prefix, for example "0123456789abcdef"
        // gives "ANDROID_0123456789abcdef"; null or any other value yields null.
        if (isLegalAndroidId(androidId, true)) {
            return "ANDROID_" + androidId;
        }
        return null;
    }

    public static String[] getPackageVersion(Context context) {
        // Re-queries while either slot is empty; on an exception it logs and returns the array as
        // it stands, possibly still holding nulls.
        if( (TextUtils.isEmpty(version[0]) || TextUtils.isEmpty(version[1]) ) && context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                version[0] = packageInfo.versionName;
                version[1] = packageInfo.versionCode + "";
            } catch (Exception e) {
                Log.e("DataUtil", e.getMessage());
            }
        }

        return version;
    }

    /**
     * 16 位十六进制字符（数字和大小写字母 a-f）才属于合法的 androidId
     *
     * @return true：合法
     */
    private static boolean isLegalAndroidId(String androidId, boolean onlyLowerCase) {
        if (onlyLowerCase) {
            // The pattern is anchored at both ends, so find() succeeds only when the whole string
            // is exactly 16 hex characters; 15 or 17 characters fail.
            if (TextUtils.isEmpty(androidId) || !ANDROID_ID_PATTERN.matcher(androidId).find()) {
                return false;
            }
        } else {
            if (TextUtils.isEmpty(androidId) || !ANDROID_ID_PATTERN.matcher(androidId).find()) {
                return false;
            }
        }
        return true;
    }
    /**
     * Compiled at class load, before any method runs, despite appearing last.
     */
    private static final Pattern ANDROID_ID_PATTERN = Pattern.compile("^[0-9a-fA-F]{16}$");
}
