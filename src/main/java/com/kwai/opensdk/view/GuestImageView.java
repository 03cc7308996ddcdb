/*
 * Image view that, after a layout change while visible and not fully transparent, shows a tip
 * bubble centred 3dp above itself with a 200 ms delay. The bubble closes itself after 3 seconds.
 * After that self-close, layout changes never show it again for this view. The layout listener is
 * added on attach. On detach the listener is removed, pending callbacks are dropped and any bubble
 * is dismissed.
 */
package com.kwai.opensdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

public class GuestImageView extends ImageView {
    PopupWindow mPopupWindow = null;
    /**
     * Set only when the 3 second timer closes a showing bubble; from then on every layout change
     * just posts a dismiss.
     */
    boolean mHasAutoDismiss = false;

    public GuestImageView(Context context) {
        super(context);
    }

    public GuestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuestImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addOnLayoutChangeListener(mOnLayoutChangeListener);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnLayoutChangeListener(mOnLayoutChangeListener);
        removeCallbacks(mRunnable);
        removeCallbacks(mDismissRunnable);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Position counts as changed only when left or top moved, so a pure size change does not
     * rebuild a showing bubble.
     */
    OnLayoutChangeListener mOnLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            boolean mHasChangePosition = (left != oldLeft || top != oldTop);
            if (GuestImageView.this.getAlpha() != 0) {
                GuestImageView.this.showTouristTip(mHasChangePosition);
            }
        }
    };

    /**
     * Branches are tried in order: already self-closed, no bubble yet and visible, hidden, then
     * moved while visible. A visible button whose bubble is showing and which did not move changes
     * nothing.
     */
    private void showTouristTip(boolean mHasChangePosition) {
        if (mHasAutoDismiss) {
            post(mDismissRunnable);
        } else if (mPopupWindow == null && getVisibility() == View.VISIBLE) {
            showPopupWindow();
        } else if (getVisibility() != View.VISIBLE) { // popupwindow显示时，隐藏按钮则popupwindow消失
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
            GuestImageView.this.removeCallbacks(mRunnable);
        } else if ((mHasChangePosition && getVisibility() == View.VISIBLE)) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                GuestImageView.this.removeCallbacks(mRunnable);
            }
            showPopupWindow();
        }
    }

    /**
     * Debounces: repeated layouts within 200 ms replace the pending show, so only one bubble is
     * built.
     */
    private void showPopupWindow() {
        GuestImageView.this.removeCallbacks(mRunnable);
        GuestImageView.this.postDelayed(mRunnable, 200);
    }

    Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                mHasAutoDismiss = true;
            }
        }
    };
    /**
     * measure(0, 0) uses UNSPECIFIED, giving the image's natural size. The bubble is centred over
     * the button: button at x 300 and 100 wide with a tip 160 wide gives x = 300 - (80 - 50) =
     * 270. Its bottom sits 3dp above the button, and self-close is scheduled 3 seconds later.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            ImageView iv = new ImageView(getContext());
            iv.setMinimumWidth(DensityUtil.dip2px(getContext(), 52));
            iv.setMinimumHeight(DensityUtil.dip2px(getContext(), 20));
            iv.setImageResource(ResourceManager.findDrawableByName(getContext(), "kwai_guest_tips"));
            mPopupWindow = new PopupWindow(iv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 获取popupwindow的宽高
            iv.measure(0, 0);
            int w = iv.getMeasuredWidth();
            int h = iv.getMeasuredHeight();
            // 获取按钮在窗口中的位置
            int[] maskLocation = new int[2];
            GuestImageView.this.getLocationInWindow(maskLocation);

            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.showAtLocation(GuestImageView.this, Gravity.NO_GRAVITY, maskLocation[0] - (w / 2 - GuestImageView.this.getMeasuredWidth() / 2), maskLocation[1] - h - DensityUtil.dip2px(getContext(), 3));
            GuestImageView.this.removeCallbacks(mDismissRunnable);
            GuestImageView.this.postDelayed(mDismissRunnable, 3000);
        }
    };

}
