/*
 * Shows a short toast at the top of the screen that greets the user by name, or shows a generic
 * greeting when no name is given.
 */
package com.kwai.opensdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

public class WelcomeToast {

    /**
     * Builds the toast inside a Runnable handed to ToastManager, which decides when to run it. A
     * null or empty name picks the generic string instead of formatting. The text view is centred,
     * with 36dp horizontal and 11dp vertical padding and black text on the tip background.
     */
    public static void showWelcomePopup(final String userName, final Context context) {
        ToastManager.showToast(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(context);
                TextView textView = new TextView(context);
                if (TextUtils.isEmpty(userName)) {
                    textView.setText(ResourceManager.getString(context, "kwai_opensdk_welcome"));
                } else {
                    textView.setText(String.format(ResourceManager.getString(context, "kwai_opensdk_welcome_user"), userName));
                }
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(
                        DensityUtil.dip2px(context, 36),
                        DensityUtil.dip2px(context, 11),
                        DensityUtil.dip2px(context, 36),
                        DensityUtil.dip2px(context, 11));
                textView.setBackgroundResource(ResourceManager.findDrawableByName(context, "kwai_tip_bg"));
                textView.setTextColor(Color.parseColor("#000000"));
                toast.setView(textView);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
