/*
 * Drop-target overlay inflated from a layout with a close icon and a tip text. After each layout
 * it records the icon's screen position, and it hit-tests raw finger coordinates against it. The
 * drag handler calls floatViewLocation during a move to highlight the target and
 * isInFloatViewLocation on release to decide whether the button was dropped on it.
 */
package com.kwai.opensdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;

public class HideFloatView extends RelativeLayout {
    ImageView closeIv;
    TextView tipTv;
    /**
     * Screen coordinates of the close icon's top-left corner, updated after each layout; both are
     * 0 until the first layout.
     */
    int[] location = new int[2];

    public HideFloatView(Context context) {
        super(context);
        init(context);
    }

    public HideFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HideFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int layoutId = ResourceManager.findLayoutByName(context, "view_kwai_float");
        LayoutInflater.from(context).inflate(layoutId, this, true);
        closeIv = (ImageView) ResourceManager.findViewByName(context, this, "close_iv");
        tipTv = (TextView) ResourceManager.findViewByName(context, this, "tip_tv");

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                closeIv.getLocationOnScreen(location);
            }
        });
    }

    /**
     * Bounds are inclusive: icon at (500, 1800) and 120 wide matches x from 500 to 620. Inside, it
     * shows the pressed drawable and red tip text, and outside the normal drawable and white text.
     */
    public void floatViewLocation(float x, float y) {
        if (x >= location[0] && x <= location[0] + closeIv.getWidth() && y >= location[1] && y <= location[1] + closeIv.getHeight()) {
            closeIv.setImageResource(ResourceManager.findDrawableByName(getContext(), "skd_trash_press"));
            tipTv.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        } else {
            closeIv.setImageResource(ResourceManager.findDrawableByName(getContext(), "skd_trash"));
            tipTv.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Same inclusive test as floatViewLocation without changing the visuals, used to decide a drop
     * when the finger lifts.
     */
    public boolean isInFloatViewLocation(float x, float y) {
        return x >= location[0] && x <= location[0] + closeIv.getWidth() && y >= location[1] && y <= location[1] + closeIv.getHeight();
    }
}
