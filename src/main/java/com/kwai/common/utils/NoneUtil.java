package com.kwai.common.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

/**
 * Null and state checks shared by the SDK.
 */
public class NoneUtil {

    /**
     * True for a non-null, non-empty string. Whitespace counts as content.
     */
    public static boolean isValidString(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * True when the activity can still show UI: it is non-null, not finishing and, from API 17
     * on, not destroyed.
     */
    public static boolean isValidActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return true;
    }
}
