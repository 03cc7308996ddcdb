package com.kwai.allin.ad.base;

import android.content.Context;

import com.kwai.common.internal.manager.ResourceManager;

/**
 * The SDK's view helpers (com.kwai.common.utils.ViewUtil) plus resource lookups by name for the ad
 * layer's own layouts, views, drawables and strings.
 */
public class ViewUtil extends com.kwai.common.utils.ViewUtil {

    public static int getLayout(Context context, String name) {
        return ResourceManager.findLayoutByName(context, name);
    }

    public static int getId(Context context, String name) {
        return ResourceManager.findIdByName(context, name);
    }

    public static int getDrawable(Context context, String name) {
        return ResourceManager.findDrawableByName(context, name);
    }

    public static String getString(Context context, String name) {
        return ResourceManager.getString(context, name);
    }
}
