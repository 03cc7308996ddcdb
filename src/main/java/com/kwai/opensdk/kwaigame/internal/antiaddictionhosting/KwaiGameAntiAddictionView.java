/*
 * Builds the tip bar in code and fills it from an intent. bind is the one place the tip text and
 * the close button are set, both at creation and in onNewIntent. The close button asks the
 * activity's anti-addiction layer to remove this view, and the layer adds the root that getView
 * returns.
 */
package com.kwai.opensdk.kwaigame.internal.antiaddictionhosting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.view.FrameView;

/**
 * The anti-addiction tip the SDK shows over the game when it hosts anti-addiction: the server's
 * message ("extra_tip_info") in a bar at the top, with a close button when the tip may be closed
 * ("extra_can_close").
 */
public class KwaiGameAntiAddictionView extends FrameView {
    public static final String EXTRA_TIP_INFO = "extra_tip_info";
    public static final String EXTRA_CAN_CLOSE = "extra_can_close";

    private final LinearLayout mRoot;
    private final TextView mTipTv;
    private final TextView mCloseTv;

    public KwaiGameAntiAddictionView(Activity act, Intent intent) {
        // The base view gets the intent's extras, or null when the intent is null.
        super(act, intent == null ? null : intent.getExtras());
        mRoot = new LinearLayout(act);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);
        mRoot.setGravity(Gravity.CENTER_VERTICAL);
        mRoot.setBackgroundColor(Color.parseColor("#CC000000"));
        // Ten dip converted to pixels for this screen; used for the bar's padding and for the gap
        // before the close label.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                act.getResources().getDisplayMetrics());
        mRoot.setPadding(padding, padding, padding, padding);

        mTipTv = new TextView(act);
        mTipTv.setTextColor(Color.WHITE);
        mTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // A zero width with weight 1 lets the tip take whatever space the close label leaves, so
        // the label stays at the end of the bar.
        mRoot.addView(mTipTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        mCloseTv = new TextView(act);
        mCloseTv.setText("\u5173\u95ed");
        mCloseTv.setTextColor(Color.parseColor("#FFFF5000"));
        mCloseTv.setPadding(padding, 0, 0, 0);
        mCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KwaiGameAntiAddictionFrameViewContainer container =
                        KwaiGameAntiAddictionFrameViewContainer.getCurrent(getActivity());
                // The layer is null when it is already gone; removing its last tip also takes the
                // layer away.
                if (container != null) {
                    container.remove(KwaiGameAntiAddictionView.this);
                }
            }
        });
        mRoot.addView(mCloseTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        bind(intent);
    }

    /**
     * A newer tip replaces the one shown.
     */
    public void onNewIntent(Intent intent) {
        bind(intent);
    }

    private void bind(Intent intent) {
        String tip = intent == null ? null : intent.getStringExtra(EXTRA_TIP_INFO);
        // With no intent or no extra, the tip is empty and the close label is GONE, so it takes no
        // room.
        boolean canClose = intent != null && intent.getBooleanExtra(EXTRA_CAN_CLOSE, false);
        mTipTv.setText(TextUtils.isEmpty(tip) ? "" : tip);
        mCloseTv.setVisibility(canClose ? View.VISIBLE : View.GONE);
    }

    public String getTip() {
        return mTipTv.getText().toString();
    }

    @Override
    public View getView() {
        return mRoot;
    }

    @Override
    public void processParams(Bundle bundle) {
    }
}
