/*
 * Static helpers read values defensively. The two Bundle getters return a fallback when the bundle
 * is null or the read throws: the supplied default for the int getter and null for the string
 * getter. Either exception is logged. The API-level lookup reads an integer from the manifest
 * meta-data of another installed package and falls back to 0.
 */
package com.kwai.opensdk.social.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public final class Utils {
    /**
     * 取出Bundle中字段的int值
     * @param bundle
     * @param name
     * @param defaultValue
     * @return int
     */
    public static int getIntExtra(Bundle bundle, String name, int defaultValue) {
        if (bundle != null) {
            try {
                // Bundle.getInt already returns defaultValue for a missing or non-int key, so the
                // catch only covers exceptions thrown by the read itself.
                defaultValue = bundle.getInt(name, defaultValue);
            } catch (Exception e) {
                Log.e("KwaiOpenSdk", "getIntExtra exception:" + e.getMessage());
            }
        }
        return defaultValue;
    }
    /**
     * 取出Bundle中字段的String值
     * @param bundle
     * @param name
     * @return String
     */
    public static String getStringExtra(Bundle bundle, String name) {
        String result = null;
        if (bundle != null) {
            try {
                result = bundle.getString(name);
            } catch (Exception e) {
                Log.e("KwaiOpenSdk", "getStringExtra exception:" + e.getMessage());
            }
        }
        return result;
    }

    public static int getKwaiAppSupportOpenSocialAPILevel(Context context) {
        // Stays 0 when the package is not installed, has no meta-data, or lacks the key.
        int supportApiLevel = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.smile.gifmaker", PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                supportApiLevel = appInfo.metaData.getInt("openSocialSdkVersionNumber", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("KwaiOpenSdk", "get kwai open social api level failed, " + e);
        }
        return supportApiLevel;
    }


}
