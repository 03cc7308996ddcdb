/*
 * Helpers for an external companion package: they convert dp to pixels, fetch the public IP from a
 * web endpoint, and read a device id from that package's content provider. The device id path runs
 * getKwaiAndroidId → getKwaiShowDeviceId, which first requires validateApp (installed plus a
 * matching signing certificate) and a positive API level from the package's manifest meta-data.
 * Only a non-empty id is cached in the static field, so failed lookups are retried on every call.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.net.KwaiNetwork;

/**
 *快手账户工具类
 */
public class KwaiUtil {

    /**
     * Cache for the device id; it holds a value only after a non-empty lookup, so it stays null
     * until one succeeds.
     */
    private static String kwaiAndroidId;

    public static int dp2px(float dp) {
        // Uses the system display metrics rather than an app context, and the int cast truncates:
        // 1.5dp at density 2.0 gives 3px, 0.7dp at density 1.0 gives 0.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());

        return px;
    }

    /**
     * 获取本机外网IP
     */
    public static String getIpFromNet() {
        String response = KwaiNetwork.get("https://center-api.game.kuaishou.com/rest/w/game/center/pay/ip", null, KwaiNetwork.getDefaultHeaders());
        // A null or empty network response is reported as an empty string rather than null.
        if (TextUtils.isEmpty(response)) {
            return "";
        }
        // Removes every double quote and surrounding whitespace, so a JSON-style body such as a
        // quoted value plus a trailing newline becomes the bare value.
        response = response.replaceAll("\"", "").trim();
        return response;
    }

    public static String getKwaiAndroidId() {
        if (!TextUtils.isEmpty(kwaiAndroidId)) {
            return kwaiAndroidId;
        }
        // Without an application context nothing is cached, and a later call tries again.
        if (KwaiGameSDK.getApplicationContext() == null) {
            return "";
        }
        String did = getKwaiShowDeviceId(KwaiGameSDK.getApplicationContext());
        if (!TextUtils.isEmpty(did)) {
            kwaiAndroidId = did;
            return kwaiAndroidId;
        }
        return "";
    }

    /**
     * Returns 0 when the package is missing or declares no such meta-data entry; callers treat 0
     * as unsupported.
     */
    public static int getKwaiAppSupportAPILevel(Context context) {
        int kwaiApiLevel = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.smile.gifmaker", PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                // The current value (0) is the default when the key is absent or holds no int.
                kwaiApiLevel = metaData.getInt("authorizationSdkVersionNumber", kwaiApiLevel);
            }
            Log.i("Kwai Open Sdk", "kwai api level is " + kwaiApiLevel);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Kwai Open Sdk", "get kwai api level failed, " + e);
        }

        return kwaiApiLevel;
    }

    private static String getKwaiShowDeviceId(Context context) {
        // The signature check runs before the meta-data lookup, and a level of 0 skips the query
        // entirely, returning null.
        if (validateApp(context)
                && getKwaiAppSupportAPILevel(context) > 0) {
            String did = null;
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse("content://com.yxcorp.gifshow.authorization.authProvider/data");
                // 优化查询只获取 did 字段
                cursor = context.getContentResolver().query(uri, new String[]{"did"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        // Reads only the first row. If the provider lacks the column,
                        // getColumnIndex yields -1, getString throws, and the catch below leaves
                        // did as null.
                        did = cursor.getString(cursor.getColumnIndex("did"));
                    }
                }
            } catch (Exception e) {
                // 忽略异常
            } finally {
                // The cursor is closed even when the query or read throws, and a failure while
                // closing is ignored.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            return did;
        }
        return null;
    }

    /**
     * 获取 apk 的签名.
     *
     * @param packageName: 指定包名
     * @return 签名信息
     */
    public static Signature[] getPackageSignature(Context context,
                                                  String packageName) {
        Signature[] signatures = null;
        // A null or empty package name returns null without consulting the package manager.
        if (packageName == null || packageName.length() == 0) {
            return signatures;
        }
        PackageManager pkgManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pkgManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return signatures;
            }
            signatures = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PackageUtil", e.getMessage());
            return signatures;
        }
        return signatures;
    }

    /**
     * 验证: 包是否安装 && 签名是否正确
     */
    public static boolean validateApp(Context context) {
        // The && short-circuits, so no signatures are read when the package is not installed.
        return DataUtil.isAppInstalled(context, "com.smile.gifmaker") && validateSignature(context, "com.smile.gifmaker");
    }

    /**
     * 验签
     * <p>
     * 验证APP是否带有快手官方签名
     *
     * @return true: 验证通过 | false: 验证未通过
     */
    public static boolean validateSignature(Context context, String pkgName) {
        Signature[] signatures = getPackageSignature(context, pkgName);
        if (signatures == null || signatures.length == 0) {
            Log.e("Kwai Open Sdk", "Get signature failed");
            return false;
        }

        for (int i = 0; i < signatures.length; i++) {
            // Each signing certificate is rendered as hex text and compared in lower case with the
            // embedded constant.
            String currentSignatures = signatures[i].toCharsString();
            // 发布版本签名
            String signature = "3082024f308201b8a00302010202044e269662300d06092a864886f70d0101050500306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f68653020170d3131303732303038343833345a180f32303636303432323038343833345a306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f686530819f300d06092a864886f70d010101050003818d003081890281810093bce2a30779500e3a3160ce5b557f3fa34df50df25ac1ae38c181c8ad94e4709d00afbc532d27ccfd4a92c8f1bd5b19c1f04f37b8230020035e33eb39de2d482ad4c043f251fb08007cb3eac4a348e140a817784195f0fbafc7480c90f76ef966d220abd9c4ab3d246276c98ce6d77a7fcc4f451ae89eb387d9bff521898d970203010001300d06092a864886f70d0101050500038181001ce4eb9f42d76dfc4e0f5da07bc3efae2cf98b47a39790d35407f3aeb6b554cadd65e84c7252046b3ab72b2dfc86f0892e28fee3e6e4e801093e3a4f29bc560762d33839ceb29385583ded64548f245977d61925543dda7ac3d34e8153a88f9846f446ff96d4877ad808280bbd7c43b9bf5feea3dd8d6bd179bc8cf29f949163";

            // Any single matching certificate is enough to pass; the method fails only when none
            // match.
            if (signature.equals(currentSignatures.toLowerCase())) {
                return true;
            }
        }
        Log.e("Kwai Open Sdk", "Signature check failed.");
        return false;
    }
}
