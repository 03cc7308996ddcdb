/*
 * Builds its whole layout in code with no resources: a rounded white column holding a title, a
 * scrolling text and a row with two buttons. The setters return the dialog, so calls can be
 * chained before show().
 */
package com.kwai.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A small notice with a title, a text and up to two buttons (for example the privacy consent).
 * Either button closes the dialog before its listener runs; a button without text is hidden.
 */
public class RemindDialog extends Dialog {

    private final TextView mTitleView;
    private final TextView mDescView;
    private final ScrollView mDescScroll;
    private final TextView mPositiveView;
    private final TextView mNegativeView;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    public RemindDialog(Activity activity) {
        super(activity);
        // Must run before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(activity, 20);
        root.setPadding(padding, padding, padding, dp(activity, 12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(activity, 8));
        // The rounded corners show only because the window background is made transparent later in
        // the constructor.
        root.setBackground(background);

        mTitleView = new TextView(activity);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setGravity(Gravity.CENTER);
        root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mDescView = new TextView(activity);
        mDescView.setTextColor(Color.DKGRAY);
        mDescView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDescView.setLineSpacing(0, 1.2f);
        // Without this movement method, links set through setDescText would show but not respond
        // to taps.
        mDescView.setMovementMethod(LinkMovementMethod.getInstance());
        mDescScroll = new ScrollView(activity);
        mDescScroll.addView(mDescView);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = dp(activity, 12);
        // The scroll view gets its LayoutParams from this call. setTextScrollable reads and
        // changes them, so it works only after this line.
        root.addView(mDescScroll, descParams);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The negative button sits left and the positive right. Equal weights over a zero width
        // split the row evenly; a hidden button takes no space, and the other fills the row.
        mNegativeView = button(activity, Color.GRAY);
        // Orange (255, 85, 0) marks the positive action.
        mPositiveView = button(activity, Color.rgb(0xFF, 0x55, 0x00));
        buttons.addView(mNegativeView, new LinearLayout.LayoutParams(0, dp(activity, 44), 1));
        buttons.addView(mPositiveView, new LinearLayout.LayoutParams(0, dp(activity, 44), 1));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(activity, 12);
        root.addView(buttons, buttonParams);

        mPositiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss is called first, so the dialog is already closing when the listener
                // runs. This happens even with no listener set.
                dismiss();
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(view);
                }
            }
        });
        mNegativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(view);
                }
            }
        });

        // The content is a fixed 300dp wide, and its height follows the title, text and buttons.
        setContentView(root, new ViewGroup.LayoutParams(dp(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Starts with no title and both buttons hidden until their text is set, and with a text
        // that wraps instead of scrolling.
        setTitleText(null);
        setPositiveText(null);
        setNegativeText(null);
        setTextScrollable(false);
    }

    public RemindDialog setTitleText(String title) {
        mTitleView.setText(title);
        // Null and "" both hide the title, so it takes no space above the text.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Links in a styled text (such as one from Html.fromHtml) can be followed.
     */
    public RemindDialog setDescText(CharSequence desc) {
        mDescView.setText(desc);
        return this;
    }

    public RemindDialog setPositiveText(String text) {
        mPositiveView.setText(text);
        mPositiveView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public RemindDialog setNegativeText(String text) {
        mNegativeView.setText(text);
        mNegativeView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public RemindDialog setPositiveListener(View.OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }

    public RemindDialog setNegativeListener(View.OnClickListener listener) {
        mNegativeListener = listener;
        return this;
    }

    /**
     * A scrollable text is limited to about half the screen height and scrolls beyond it.
     */
    public RemindDialog setTextScrollable(boolean scrollable) {
        ViewGroup.LayoutParams params = mDescScroll.getLayoutParams();
        // For example, a screen 1920 pixels high gives a 960-pixel text area when scrollable.
        // Turning it off returns to wrap_content.
        params.height = scrollable
                ? getContext().getResources().getDisplayMetrics().heightPixels / 2
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        mDescScroll.setLayoutParams(params);
        mDescScroll.setVerticalScrollBarEnabled(scrollable);
        return this;
    }

    /**
     * Neither the back key nor a touch outside closes the dialog; only its buttons do.
     */
    public RemindDialog dialogNotCancelable() {
        // Both calls are needed: setCancelable(false) stops the back key, and
        // setCanceledOnTouchOutside(false) stops touches outside.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return this;
    }

    private static TextView button(Activity activity, int color) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }

    private static int dp(Activity activity, int value) {
        // Converts dp to pixels by the screen density, then truncates. For example, 44dp at a
        // density of 2.75 gives 121.0, which becomes 121 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
