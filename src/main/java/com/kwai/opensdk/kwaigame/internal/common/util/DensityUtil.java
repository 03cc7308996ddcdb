/*
 * Converts dp to pixels by the display density, rounding positive values to nearest: 10 dp at
 * density 1.5 gives 15.
 */
package com.kwai.opensdk.kwaigame.internal.common.util;

import android.content.Context;

/**
 * dp to px for the SDK's views.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
