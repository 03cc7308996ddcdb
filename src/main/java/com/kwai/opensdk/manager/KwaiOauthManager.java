/*
 * Finds which of two listed packages can handle authorization and records its URI scheme in a
 * static field that getOauthScheme returns. Both check methods compare each package's reported API
 * level with KWAI_OAUTH_MIN_LEVEL, trying PACKAGE_NAME_KWAI first, and set mOauthScheme as a side
 * effect. The field is null until one of them has run.
 */
package com.kwai.opensdk.manager;

import android.content.Context;

import com.kwai.common.utils.PackageUtil;

public class KwaiOauthManager {

    public static final String APP_SCHEME_NEBULA = "ksnebula://authorization";
    public static final String PACKAGE_NAME_NEBULA = "com.kuaishou.nebula";
    public static final String APP_SCHEME_KWAI = "kwai://authorization";
    public static final String PACKAGE_NAME_KWAI = "com.smile.gifmaker";

    public static final int KWAI_OAUTH_MIN_LEVEL = 2;

    private static String mOauthScheme;

    public static String getOauthScheme() {
        return mOauthScheme;
    }

    public static boolean validateApp(Context context) {
        return PackageUtil.validateApp(context, PACKAGE_NAME_KWAI) || PackageUtil.validateApp(context, PACKAGE_NAME_NEBULA);
    }

    public static boolean isKwaiAppInstalled(Context context) {
        return PackageUtil.isAppInstalled(context, PACKAGE_NAME_KWAI) || PackageUtil.isAppInstalled(context, PACKAGE_NAME_NEBULA);
    }

    public static int getKwaiAppSupportAPILevel(Context context, String packageName) {
        return PackageUtil.getKwaiAppSupportAPILevel(context, packageName);
    }

    /**
     * Unlike the one-argument level method, this sets APP_SCHEME_NEBULA even when neither package
     * meets the minimum, so getOauthScheme returns that scheme after a false result.
     */
    public static boolean isKwaiAppSupportAPI(Context context) {
        if (getKwaiAppSupportAPILevel(context, PACKAGE_NAME_KWAI) >= KWAI_OAUTH_MIN_LEVEL) {
            mOauthScheme = APP_SCHEME_KWAI;
        } else {
            mOauthScheme = APP_SCHEME_NEBULA;
            return getKwaiAppSupportAPILevel(context, PACKAGE_NAME_NEBULA) >= KWAI_OAUTH_MIN_LEVEL;
        }
        return true;
    }

    /**
     * Returns the first qualifying level. If the first package reports 1 and the second 3, the
     * scheme becomes APP_SCHEME_NEBULA and 3 is returned. If both are below 2, it returns 0 and
     * leaves the scheme as it was.
     */
    public static int getKwaiAppSupportAPILevel(Context context) {
        int apiLevel = getKwaiAppSupportAPILevel(context, PACKAGE_NAME_KWAI);
        if (apiLevel >= KWAI_OAUTH_MIN_LEVEL) {
            mOauthScheme = APP_SCHEME_KWAI;
        } else {
            apiLevel = getKwaiAppSupportAPILevel(context, PACKAGE_NAME_NEBULA);
            if (apiLevel >= KWAI_OAUTH_MIN_LEVEL) {
                mOauthScheme = APP_SCHEME_NEBULA;
            } else {
                apiLevel = 0;
            }
        }
        return apiLevel;
    }

}
