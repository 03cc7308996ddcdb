/*
 * A spinner view that draws a translucent rounded square with a turning arc; at construction it is
 * wrapped in its own centered 60 dp FrameLayout. show() creates one and, through
 * ThreadUtil.executeUI, adds the wrapper full-screen to the activity's decor view; removeSelf()
 * takes it off the same way. The animation drives itself: each onDraw moves the angle on and asks
 * for another redraw 30 ms later. A tap on the wrapper removes the spinner only when
 * canceledOnTouchOutside is set or more than 20 seconds have passed since construction.
 */
package com.kwai.common.internal.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;

public class LoadingView extends View {
    /**
     * These are the default colors; the three-argument constructor replaces them.
     */
    private int COLOR_CIRCLE = Color.WHITE;
    private int COLOR_BACKGROUND = Color.parseColor("#88000000");

    private float mArcWidth;// 圆弧的宽度

    private RectF mRectF;
    private RectF mCircleRectF;
    private Paint mPaint;
    private Paint mBackPaint;

    private int mWidth;
    private int mHeight;

    /**
     * Start angle of the arc in degrees, moved on by 10 on each frame and reset once it passes
     * 720.
     */
    private float maxAngle;

    private boolean canceledOnTouchOutside;

    private FrameLayout frameLayout;
    private long showTime;

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        maxAngle = 0;
    }

    public LoadingView(Context context) {
        // Goes through the attribute constructor with a null set and style 0.
        this(context, null);
    }

    private int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 3 dp at density 2.0 gives 6.5, which becomes
        // 6.
        return (int) (dpValue * scale + 0.5f);
    }

    public LoadingView(Context context, int color_circle, int color_background) {
        super(context);
        // The colors are set before initAttrs, so the background paint uses them. The circle color
        // is applied later, in onSizeChanged.
        this.COLOR_CIRCLE = color_circle;
        this.COLOR_BACKGROUND = color_background;
        initAttrs(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        mArcWidth = dip2px(context, 3);
        mPaint = new Paint();
        mBackPaint = new Paint();
        mBackPaint.setColor(COLOR_BACKGROUND);// 背景颜色
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mArcWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);// 设置圆弧为圆角

        frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(DataUtil.dip2px(context, 60), DataUtil.dip2px(context, 60));
        frameParams.gravity = Gravity.CENTER;
        // The view gets its parent at creation, so the wrapper, not this view, is what gets added
        // to a window.
        frameLayout.addView(this, frameParams);

        // Taken at construction, not when the view is shown. The 20-second escape in the click
        // handler is measured from this time.
        showTime = System.currentTimeMillis();
    }

    private void addToViewGroup(ViewGroup parent) {
        if (parent != null) {
            // Setting the listener also makes the full-screen wrapper clickable, so it takes taps
            // meant for the views beneath it.
            frameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: if the spinner cannot be cancelled and was built 25000 ms ago,
                    // 25000 > 20000 and a tap removes it. At 5000 ms a tap does nothing.
                    if (canceledOnTouchOutside || System.currentTimeMillis() - showTime > 20000) {
                        removeSelf();
                    }
                }
            });

            parent.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public static LoadingView show(final Activity activity, final boolean canCanceledOnTouchOutside) {
        final LoadingView view = new LoadingView(activity);
        // The view is built on the caller's thread, and adding it is posted to the UI thread, so
        // the returned view may not be in the window yet.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                view.setCanceledOnTouchOutside(canCanceledOnTouchOutside);
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                view.addToViewGroup(decorView);
            }
        });
        return view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 画背景
        canvas.drawRoundRect(mRectF, 10.0f, 10.0f, mBackPaint);
        // 画弧
        canvas.save();
        // The canvas turns by only maxAngle/360 degrees, so most of the motion comes from the
        // arc's start angle. Example: at maxAngle 90 the canvas turns 0.25 degrees and the arc
        // starts at 90 with a 270-degree sweep.
        canvas.rotate(maxAngle / 360.0f, mWidth / 2, mHeight / 2);// 旋转
        canvas.drawArc(mCircleRectF, maxAngle, 360 - maxAngle, false, mPaint);
        canvas.restore();

        // The value drawn at 730 is reset to 0 and then raised to 10, so after the first pass the
        // angle cycles from 10 to 730.
        if (maxAngle > 720) {
            maxAngle = 0;
        }
        maxAngle += 10;
        // Asking for a redraw from inside onDraw keeps the animation going with no timer.
        postInvalidateDelayed(30);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = getWidth();
        mHeight = getHeight();
        mRectF = new RectF(0, 0, mWidth, mHeight);
        // The circle sits 4 arc widths in from each edge. Example: a 60 dp box with a 3 dp arc
        // leaves a 12 dp inset and a 36 dp circle.
        mCircleRectF = new RectF(4 * mArcWidth, 4 * mArcWidth, mWidth - 4 * mArcWidth, mHeight - 4 * mArcWidth);
        // The circle color is set here so it applies whichever constructor was used.
        mPaint.setColor(COLOR_CIRCLE);
    }

    public void removeSelf() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // The spinner is taken out of the wrapper first, then the wrapper out of its
                // parent. A wrapper with no parent is only hidden.
                frameLayout.removeView(LoadingView.this);
                if (frameLayout.getParent() != null) {
                    ViewGroup parent = (ViewGroup) frameLayout.getParent();
                    parent.removeView(frameLayout);
                } else {
                    KwaiSDKlog.d("LoadView", "getParent is null ");
                    frameLayout.setVisibility(GONE);
                }
            }
        });

    }

    /**
     * The wrapper's click handler reads this at tap time, so it can still be changed after show().
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }
}
