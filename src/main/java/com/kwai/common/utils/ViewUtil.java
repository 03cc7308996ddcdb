/*
 * Gathers static view and screen helpers: click throttling, dp-to-pixel conversion, unique view
 * ids, screen size and status bar height, soft keyboard control, orientation checks and toasts.
 * Three static fields carry state across calls: a cached status bar height, one shared Toast, and
 * an atomic counter for view ids. isLandScape builds on the screen width and height helpers, and
 * getStatusBarHeight falls back to dip2px. showToast moves its work onto the main thread before
 * touching the shared Toast.
 */
package com.kwai.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

    /**
     * 500毫秒内只可执行该view一次点击
     *
     * @param view
     */
    public static void clickDelay(final View view) {
        // Each call posts its own re-enable task. The view becomes clickable again 500 ms after
        // the earliest pending call, even if a later call was made in between.
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 500);
    }

    /**
     * Debug log under a fixed tag.
     */
    public static void d(String msg) {
        Log.d("All_VIDEO", msg);
    }

    /**
     * 根据手机分辨率从dp的单位 转成为px
     *
     * @param context
     * @param dpValue dp
     * @return px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. At density
        // 2.75, 10dp is 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 产生一个唯一的View ID
     *
     * @return
     */
    public static int generateViewId() {
        // Compare-and-set loop: if another thread changed the counter between the get and the set,
        // the set fails and the loop retries, so concurrent callers never receive the same value
        // from a given counter state. When the counter is 0x00ffffff, that value is returned and
        // the counter restarts at 1.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00ffffff) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * 获取真实的屏幕宽高
     *
     * @param context
     * @return
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();

        int sdkInt = Build.VERSION.SDK_INT;
        // Real size includes system decorations such as the navigation bar. Below
        // ICE_CREAM_SANDWICH neither branch runs and the point stays (0, 0).
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else if (sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // JavaCalls.callMethod invokes these display methods by name, and the results are
            // unboxed to int.
            point.x = (Integer) JavaCalls.callMethod(display, "getRawWidth");
            point.y = (Integer) JavaCalls.callMethod(display, "getRawHeight");
        }
        return point;
    }

    /**
     * 获取设备屏幕高
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        int height = 0;
        // Real metrics include system bars. If the window service is null, dm stays at its default
        // and the height comes back 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (systemService != null) {
                systemService.getDefaultDisplay().getRealMetrics(dm);
            }
            height = dm.heightPixels;
        } else {
            // Older releases fall back to the system resources' metrics, which can leave out
            // system bars.
            height = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        return height;
    }

    /**
     * 获取设备屏幕宽
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        int width = 0;
        // Same approach as getScreenHeight, applied to width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (systemService != null) {
                systemService.getDefaultDisplay().getRealMetrics(dm);
            }
            width = dm.widthPixels;
        } else {
            width = Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        return width;
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // A value of 0 or less means not yet computed. Once a positive height is cached, later
        // calls return it without lookup, whatever context they pass.
        if (mStatusBarHeight <= 0) {
            int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

            if (statusBarHeightId > 0) {
                mStatusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
            } else {
                try {
                    // Fallback when the public resource name is not found: read the id from the
                    // internal dimen class by reflection. Any failure is swallowed and leads to
                    // the default below.
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    field.setAccessible(true);
                    int x = Integer.parseInt(field.get(obj).toString());
                    mStatusBarHeight = context.getResources().getDimensionPixelSize(x);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (mStatusBarHeight <= 0) {
                // Last resort when both lookups fail is 24dp converted to pixels.
                mStatusBarHeight = dip2px(context, 24);
            }
        }
        return mStatusBarHeight;
    }

    public static void hideSoftKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is hidden through the view's window token. Focus is cleared only when
            // the input method service was obtained.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    public static boolean isLandScape(Context context) {
        if (context instanceof Activity) {
            // A landscape request counts at once. Any other requested orientation, unspecified
            // included, falls through to measuring the screen.
            int orientation = ((Activity) context).getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
                return true;
            }
        }
        // Falls back to measuring the screen: a square screen (width == height) counts as
        // portrait.
        int width = ViewUtil.getScreenWidth(context);
        int height = ViewUtil.getScreenHeight(context);
        return width > height;
    }

    public static void showSoftKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // showSoftInput runs before requestFocus on the view.
            imm.showSoftInput(view, 0);
            view.requestFocus();
        }
    }

    public static void showToast(final Context context, final String msg) {
        // A Toast must be shown from the main thread, so calls from other threads are posted to
        // the main looper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToastImpl(context, msg);
                }
            });
        } else {
            showToastImpl(context, msg);
        }
    }

    @SuppressLint("ShowToast")
    private static void showToastImpl(Context context, String msg) {
        // One Toast is reused for all messages, so a new message replaces the text of the one on
        // screen instead of queuing. It keeps the context from its first creation.
        if (null == sToast) {
            sToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        }
        sToast.setText(msg);
        // Created with LENGTH_LONG but reset to LENGTH_SHORT before every show.
        sToast.setDuration(Toast.LENGTH_SHORT);
        sToast.show();
    }

    /**
     * 0 until getStatusBarHeight first succeeds, then the cached pixel height.
     */
    private static int mStatusBarHeight;
    private static Toast sToast;
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
}
