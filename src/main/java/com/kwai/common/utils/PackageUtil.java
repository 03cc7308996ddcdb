/*
 * Answers questions about installed packages through PackageManager: version name and code,
 * signing certificates, an API level declared in application metadata, whether an app is
 * installed, and launching it. Signature validation fetches signatures via getPackageSignature and
 * accepts a package if any signature, as a lowercased hex char string, equals one embedded
 * constant. validateApp chains the install check before the signature check. The nested
 * BuildProperties loads the system build.prop so isMeizuRom can test for one property key.
 */
package com.kwai.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class PackageUtil {

    /**
     * Build property whose presence, with a non-empty value, makes isMeizuRom return true.
     */
    private static final String KEY_FLYME_VERSION = "ro.product.flyme.model";

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }


    /**
     * Tries the first hard-coded package and falls back to the second only when the result is 0. A
     * result of 0 comes from a package that is not installed, has no metadata, or declares 0.
     */
    public static int getKwaiAppSupportAPILevel(Context context) {
        int apiLevel = getKwaiAppSupportAPILevel(context, "com.smile.gifmaker");
        if (apiLevel == 0) {
            apiLevel = getKwaiAppSupportAPILevel(context, "com.kuaishou.nebula");
        }
        return apiLevel;
    }

    public static String getKwaiVersion(Context context) {
        return getPackageVersion(context, "com.smile.gifmaker");
    }

    /**
     * Returns null for a null or empty name, a null PackageInfo or a package that is not
     * installed. Otherwise it returns the array requested with GET_SIGNATURES.
     */
    public static Signature[] getPackageSignature(Context context, String packageName) {
        Signature[] signatures = null;
        if ((packageName == null) || (packageName.length() == 0))
            return null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null)
                return null;
            signatures = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PackageUtil", e.getMessage());
            return null;
        }
        return signatures;
    }

    public static String getPackageVersion(Context context) {
        return getPackageVersion(context, context.getPackageName());
    }

    /**
     * Same lookup as getKwaiAppSupportAPILevel(Context, String), but for a fixed package and
     * without the null-context guard. It returns 0 when the package is missing or declares no
     * "authorizationSdkVersionNumber".
     */
    public static int getSogameAppSupportAPILevel(Context context) {
        int apiLevel = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo ai = packageManager.getApplicationInfo("com.kwai.sogame", PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                apiLevel = bundle.getInt("authorizationSdkVersionNumber", 0);
            }
            Log.i("Sogame Open Sdk", "sogame api level is " + apiLevel);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Sogame Open Sdk", "get sogame api level failed, " + e);
            apiLevel = 0;
        }
        return apiLevel;
    }

    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * 通过包名检测指定包名的app是否已经安装上
     *
     * @param context     context
     * @param packageName 检测app的包名 如果为空或者为null 则始终返回false
     * @return true表示安装  false表示未安装
     */
    public static boolean isAppInstalled(final Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 are enough here because only the existence of a PackageInfo matters.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            //没有找到该包名的 则认为没有安装
        }
        return packageInfo != null;
    }

    /**
     * Fixed-package variant of isAppInstalled. It has no context null check, so the context must
     * be non-null.
     */
    public static boolean isKwaiAppInstalled(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo("com.smile.gifmaker", 0);
        } catch (PackageManager.NameNotFoundException e) {
            //没有找到该包名的 则认为没有安装
        }
        if (packageInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads build.prop from disk on every call. Any Throwable, including an IOException when the
     * file cannot be read, yields false.
     */
    public static boolean isMeizuRom() {
        boolean meizu = false;
        try {
            BuildProperties prop = BuildProperties.newInstance();
            String flyVersion = prop.getProperty(KEY_FLYME_VERSION, null);
            if (!TextUtils.isEmpty(flyVersion)) {
                meizu = true;
            }
        } catch (Throwable t) {
        }
        return meizu;
    }

    /**
     * True only when the property check passes and the API level is 22 (LOLLIPOP_MR1) or lower.
     */
    public static boolean isMeizuSoftEncode() {
        if (isMeizuRom()) {
            if (getApiLevel() <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A package that is not installed gives a null launch intent. Any exception from the lookup or
     * from starting the activity is turned into a toast of the
     * "kwai_opensdk_common_please_download_sogame" string resource.
     */
    public static void startApp(Activity activity, String packageName) {
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastManager.showToast(activity, ResourceManager.getString(activity, "kwai_opensdk_common_please_download_sogame"));
        }
    }

    /**
     * 验证app是否安装并且进行签名比对
     *
     * @param context     context
     * @param packageName 检测app的包名 如果为空或者为null 则始终返回false
     * @return true表示(安装并且签名比对成功), false表示(未安装或者签名比对失败)
     */
    public static boolean validateApp(Context context, String packageName) {
        // Short-circuit: signatures are fetched only for an installed package.
        return isAppInstalled(context, packageName) && validateSignature(context, packageName);
    }

    /**
     * Checks the fixed package. It returns true at the first signature that matches the embedded
     * constant, and false when no signatures can be read or none match.
     */
    public static boolean validateSignature(Context context) {
        Signature[] signatures = getPackageSignature(context, "com.smile.gifmaker");
        if ((signatures == null) || (signatures.length == 0)) {
            Log.e("Kwai Open Sdk", "Get signature failed");
            return false;
        }
        for (int i = 0; i < signatures.length; i++) {
            // toCharsString yields the certificate bytes as hex. Lowercasing means a case
            // difference alone cannot cause a mismatch.
            if ("3082024f308201b8a00302010202044e269662300d06092a864886f70d0101050500306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f68653020170d3131303732303038343833345a180f32303636303432323038343833345a306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f686530819f300d06092a864886f70d010101050003818d003081890281810093bce2a30779500e3a3160ce5b557f3fa34df50df25ac1ae38c181c8ad94e4709d00afbc532d27ccfd4a92c8f1bd5b19c1f04f37b8230020035e33eb39de2d482ad4c043f251fb08007cb3eac4a348e140a817784195f0fbafc7480c90f76ef966d220abd9c4ab3d246276c98ce6d77a7fcc4f451ae89eb387d9bff521898d970203010001300d06092a864886f70d0101050500038181001ce4eb9f42d76dfc4e0f5da07bc3efae2cf98b47a39790d35407f3aeb6b554cadd65e84c7252046b3ab72b2dfc86f0892e28fee3e6e4e801093e3a4f29bc560762d33839ceb29385583ded64548f245977d61925543dda7ac3d34e8153a88f9846f446ff96d4877ad808280bbd7c43b9bf5feea3dd8d6bd179bc8cf29f949163".equals(signatures[i].toCharsString().toLowerCase())) {
                return true;
            }
        }
        Log.e("Kwai Open Sdk", "Signature check failed.");
        return false;
    }

    /**
     * Returns null for an empty name, a package that is not installed, or an empty versionName.
     * The exception is caught broadly, so any lookup failure is only logged.
     */
    public static String getPackageVersion(Context context, String packageName) {
        if ((packageName == null) || (packageName.length() == 0))
            return null;
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (!TextUtils.isEmpty(packageInfo.versionName))
                versionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e("PackageUtil", e.getMessage());
        }
        return versionName;
    }

    /**
     * Returns 0 for an empty name or on any lookup failure, so 0 cannot be told apart from a real
     * version code of 0.
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = 0;
        if ((packageName == null) || (packageName.length() == 0))
            return 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("PackageUtil", e.getMessage());
        }
        return versionCode;
    }

    /**
     * Reads the int metadata key "authorizationSdkVersionNumber" from the package's application
     * info. A null context, an empty name, a missing package or missing metadata all give 0.
     */
    public static int getKwaiAppSupportAPILevel(Context context, String pkg) {
        int apiLevel = 0;
        if (context != null && !TextUtils.isEmpty(pkg)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo ai = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    apiLevel = bundle.getInt("authorizationSdkVersionNumber", 0);
                }
                Log.i("Kwai Open Sdk", "kwai api level is " + apiLevel);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Kwai Open Sdk", "get kwai api level failed, " + e);
            }
        }
        return apiLevel;
    }

    /**
     * Same comparison as validateSignature(Context), but for the caller's package.
     */
    public static boolean validateSignature(Context context, String pkg) {
        Signature[] signatures = getPackageSignature(context, pkg);
        if ((signatures == null) || (signatures.length == 0)) {
            Log.e("Kwai Open Sdk", "Get signature failed");
            return false;
        }

        for (int i = 0; i < signatures.length; i++) {
            if ("3082024f308201b8a00302010202044e269662300d06092a864886f70d0101050500306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f68653020170d3131303732303038343833345a180f32303636303432323038343833345a306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f686530819f300d06092a864886f70d010101050003818d003081890281810093bce2a30779500e3a3160ce5b557f3fa34df50df25ac1ae38c181c8ad94e4709d00afbc532d27ccfd4a92c8f1bd5b19c1f04f37b8230020035e33eb39de2d482ad4c043f251fb08007cb3eac4a348e140a817784195f0fbafc7480c90f76ef966d220abd9c4ab3d246276c98ce6d77a7fcc4f451ae89eb387d9bff521898d970203010001300d06092a864886f70d0101050500038181001ce4eb9f42d76dfc4e0f5da07bc3efae2cf98b47a39790d35407f3aeb6b554cadd65e84c7252046b3ab72b2dfc86f0892e28fee3e6e4e801093e3a4f29bc560762d33839ceb29385583ded64548f245977d61925543dda7ac3d34e8153a88f9846f446ff96d4877ad808280bbd7c43b9bf5feea3dd8d6bd179bc8cf29f949163".equals(signatures[i].toCharsString().toLowerCase())) {
                return true;
            }
        }
        Log.e("Kwai Open Sdk", "Signature check failed.");
        return false;
    }

    /**
     * Thin read-only wrapper around a Properties loaded once from build.prop under the system root
     * directory.
     */
    private static class BuildProperties {

        private final Properties properties;

        /**
         * Loading happens at construction. The stream is closed in finally even if load fails, and
         * the IOException reaches the caller.
         */
        private BuildProperties() throws IOException {
            properties = new Properties();
            FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }

        public static BuildProperties newInstance() throws IOException {
            return new BuildProperties();
        }

        public boolean containsKey(final Object key) {
            return properties.containsKey(key);
        }

        public boolean containsValue(final Object value) {
            return properties.containsValue(value);
        }

        public Set<Map.Entry<Object, Object>> entrySet() {
            return properties.entrySet();
        }

        public String getProperty(final String name) {
            return properties.getProperty(name);
        }

        public String getProperty(final String name, final String defaultValue) {
            return properties.getProperty(name, defaultValue);
        }

        public boolean isEmpty() {
            return properties.isEmpty();
        }

        public Set<Object> keySet() {
            return properties.keySet();
        }

        public Enumeration<Object> keys() {
            return properties.keys();
        }

        public int size() {
            return properties.size();
        }

    }

}
