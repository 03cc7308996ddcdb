/*
 * Resolves resources by name within the context's own package through Resources.getIdentifier.
 * Each method either returns the numeric identifier for one resource type (id, layout, drawable,
 * anim, dimen, style) or uses it at once to find a view or load a string. getIdentifier returns 0
 * when no resource of that name and type exists.
 */
package com.kwai.common.internal.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 获取资源
 */

public final class ResourceManager {

    /**
     * The Window, View and Activity overloads differ only in where findViewById searches. All of
     * them look up the name as an "id" resource.
     */
    public static View findViewByName(Context context, Window window, String name) {
        return window.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    public static View findViewByName(Context context, View rootView, String name) {
        return rootView.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    public static View findViewByName(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    public static int findLayoutByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int findIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int findDrawableByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int findAnimByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    /**
     * Returns the identifier of the dimen resource, not its pixel value.
     */
    public static int getDimen(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int findStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * An unknown name gives identifier 0, and getString then throws Resources.NotFoundException.
     */
    public static String getString(Context context, String realName) {
        return context.getResources().getString(context.getResources().getIdentifier(realName, "string", context.getPackageName()));
    }
}
