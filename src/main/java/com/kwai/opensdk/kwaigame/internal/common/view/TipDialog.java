/*
 * Builds a tip dialog entirely in code, with no layout resource. The constructor stacks the title,
 * message and button text views in a white, padded vertical column. setContent fills them and
 * wires the button, and showSimpleTip chains the two and shows the result. The button does nothing
 * until setContent gives it a click listener.
 */
package com.kwai.opensdk.kwaigame.internal.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

/**
 * A tip with a title, a message and one button. The button closes it and then calls the given
 * listener, if any. It can't be dismissed otherwise.
 */
public class TipDialog extends Dialog {
    private final TextView mTitleTv;
    private final TextView mMessageTv;
    private final TextView mButtonTv;

    public TipDialog(Activity activity) {
        super(activity);
        // Back presses and outside taps are both blocked, so in the shown code the button's click
        // is the only way the dialog closes.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // 16 dp in pixels, used for the root's padding on every side and for the message's top and
        // bottom padding.
        int padding = DensityUtil.dip2px(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        mTitleTv = new TextView(activity);
        mTitleTv.setTextColor(Color.BLACK);
        mTitleTv.setTextSize(17);
        mTitleTv.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleTv.setGravity(Gravity.CENTER);
        mMessageTv = new TextView(activity);
        mMessageTv.setTextColor(Color.DKGRAY);
        mMessageTv.setTextSize(14);
        mMessageTv.setGravity(Gravity.CENTER);
        mMessageTv.setPadding(0, padding, 0, padding);
        mButtonTv = new TextView(activity);
        mButtonTv.setTextColor(Color.parseColor("#FF5000"));
        mButtonTv.setTextSize(16);
        mButtonTv.setGravity(Gravity.CENTER);
        root.addView(mTitleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mMessageTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mButtonTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // The window's default background is made transparent so that only the white root shows.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public TipDialog setContent(String title, String message, String button, final View.OnClickListener listener) {
        mTitleTv.setText(title);
        // An empty or null title hides its view with GONE, which frees its space. The message and
        // button stay visible even when empty.
        mTitleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mMessageTv.setText(message);
        mButtonTv.setText(button);
        mButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the caller's listener, so a listener that opens another
                // dialog or finishes the activity does so with this one already closed.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public String getMessage() {
        return mMessageTv.getText().toString();
    }

    /**
     * Shows the tip over the activity; nothing happens when the activity is gone or finishing.
     */
    public static TipDialog showSimpleTip(Activity activity, String title, String message, String button,
                                          View.OnClickListener listener) {
        // A dialog shown over a finishing activity would attach to a window being torn down, so
        // null is returned instead. Callers must check for null.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        TipDialog dialog = new TipDialog(activity).setContent(title, message, button, listener);
        dialog.show();
        return dialog;
    }
}
