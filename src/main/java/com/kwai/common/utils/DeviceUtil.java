package com.kwai.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Device facts the SDK sends with its requests.
 */
public class DeviceUtil {

    /**
     * The same store and key DataUtil keeps its device id under, so both give one id per install.
     */
    private static final String SP_NAME = "all_in_sdk";
    private static final String KEY_DEVICE_ID = "DeviceId";
    private static final Pattern ANDROID_ID_PATTERN = Pattern.compile("^[0-9a-fA-F]{16}$");

    private static volatile String sDeviceId;

    /**
     * The stored id when there is one; otherwise "ANDROID_" + ANDROID_ID when that is 16 hex
     * characters, else a random soft id. A new id is stored. A null context gives "".
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        if (context == null) {
            return "";
        }
        synchronized (DeviceUtil.class) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String id = sp.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                String androidId = null;
                try {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ignored) {
                }
                if (!TextUtils.isEmpty(androidId) && ANDROID_ID_PATTERN.matcher(androidId).find()) {
                    id = "ANDROID_" + androidId;
                } else {
                    id = "ANDROID_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                }
                sp.edit().putString(KEY_DEVICE_ID, id).apply();
            }
            sDeviceId = id;
            return id;
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
