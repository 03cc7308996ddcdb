/*
 * Keeps the device screen on while the given Activity's window is visible.
 */
package com.ralvelio.ywfx.kuaishou.andriod;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class GameUtil {

    private static final String TAG = "GameUtil";

    /**
     * 设置屏幕常亮
     */
    public static void setScreenLight(Activity activity){
        // 亮屏一直亮
        Window window = activity.getWindow();
        // The mask equals the flag, so only this bit changes and other window flags stay as they
        // are.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }



}
