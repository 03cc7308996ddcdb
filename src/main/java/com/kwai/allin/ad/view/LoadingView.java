/*
 * Draws a loading indicator: a rounded translucent backdrop with a round-capped arc whose start
 * angle advances 10 degrees per frame, redrawn every 30 ms. The static show() builds the view,
 * which places itself in a centred 60dp FrameLayout, and adds that wrapper full-screen to the
 * activity's decor view. removeSelf() detaches the wrapper again. A click on the wrapper dismisses
 * it only when cancel-on-touch-outside is set or the view has existed for more than 20 seconds.
 */
package com.kwai.allin.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.common.utils.ViewUtil;

/**
 * 等待
 * 
 */
public class LoadingView extends View {
	// 画默认颜色
    private int COLOR_CIRCLE = Color.WHITE;
    private int COLOR_BACKGROUND = Color.parseColor("#88000000");
	
	private float mArcWidth;//画笔宽度
	private Paint mPaint;//弧的画笔
	private RectF mRectF;//矩形
	private RectF mCircleRectF;//矩形
	private Paint mBackPaint;//背景的画笔
	
	private int mWidth;//宽度
	private int mHeight;//高度
	
	private float maxAngle = 0;//当前绘制的角度

	/**
	 * Full-screen wrapper that holds this view and carries the click-to-dismiss listener;
	 * removeSelf() detaches it from whatever parent it has.
	 */
	private FrameLayout frameLayout;
	/**
	 * Creation time in milliseconds, set in initAttrs and compared by the click handler for the
	 * 20-second rule.
	 */
	private long showTime;
	
	/**
	 * When true, any click on the wrapper dismisses the indicator at once.
	 */
	private boolean canceledOnTouchOutside;
	
	
	
	public LoadingView(Context context, int colorId, int colorBg) {
		super(context);
		COLOR_CIRCLE = colorId;
		COLOR_BACKGROUND = colorBg;
		initAttrs(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initAttrs(context, attrs);
	}
	
	public LoadingView(Context context) {
		this(context,null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		mArcWidth = dip2px(context, 3);//弧形的宽度
		mPaint = new Paint();
		mBackPaint = new Paint();
		
		mBackPaint.setColor(COLOR_BACKGROUND);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mArcWidth);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		
		
		frameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams lData = new FrameLayout.LayoutParams(ViewUtil.dip2px(context, 60), ViewUtil.dip2px(context, 60));
		lData.gravity = Gravity.CENTER;
		// Constructors without an attribute set wrap this view in a 60dp square, centred in a FrameLayout. That
		// wrapper, not the view itself, is what gets attached to the window and removed later.
		if (attrs == null) {
			frameLayout.addView(this,lData);
		}
		showTime = System.currentTimeMillis();
		
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = getWidth();
		mHeight = getHeight();
		//背景矩形铺满，弧形所在矩形向内缩进四倍弧宽
		mRectF = new RectF(0, 0, mWidth, mHeight);
		// With a 6 px stroke in a 120 px square, the inset is 24, so the arc's bounds run from 24
		// to 96 and the stroke stays inside the view.
		mCircleRectF = new RectF(mArcWidth * 4f, mArcWidth * 4f, mWidth - mArcWidth * 4f, mHeight - mArcWidth * 4f);
		
		mPaint.setColor(COLOR_CIRCLE);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Both rectangles are built in onSizeChanged, so drawing relies on a size change having
		// happened first.
		canvas.drawRoundRect(mRectF, 10f, 10f, mBackPaint);
		canvas.save();
		canvas.rotate(maxAngle/360f,mWidth/2,mHeight/2);
		// The arc starts at maxAngle and sweeps the rest of the circle, so it shortens as maxAngle
		// grows: at 90 it covers 270 degrees.
		canvas.drawArc(mCircleRectF, maxAngle, 360-maxAngle, false, mPaint);
		canvas.restore();
		
		// The check runs before the increment, so the drawn angles go 0, 10, ... 730, then restart
		// at 10.
		if (maxAngle > 360 + 360) {
			maxAngle = 0;
		}
		maxAngle += 10;
		
		// Schedules the next frame, so the animation goes on for as long as the view keeps being
		// drawn.
		postInvalidateDelayed(30);
		
	}

	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
	}

	/**
	 * Rounds to the nearest pixel: 3dp at density 2.0 gives (int)(6 + 0.5) = 6.
	 */
	private int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	
	
	/**
	 * The view is built on the calling thread; the cancel flag and the attach to the decor view go
	 * through ThreadUtil.executeUI. The returned view is the handle for removeSelf().
	 */
	public static LoadingView show(final Activity activity,final boolean canCanceledOnTouchOutside) {
		final LoadingView view = new LoadingView(activity);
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
	
	/**
	 * 将dialog UI 添加到 viewgroup 中
	 * @param decorView
	 */
	private void addToViewGroup(ViewGroup decorView) {
		if (decorView != null) {
			frameLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//只有设置为touch out canceled 后。或者 显示超过20秒，才主动移除
					if (canceledOnTouchOutside || (System.currentTimeMillis() - showTime) > 20000){
						removeSelf();
					}
				}
			});
			// MATCH_PARENT makes the wrapper cover the whole window, so it catches clicks anywhere
			// on it.
			decorView.addView(frameLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	
	/**
	 * 移除自身
	 */
	public void removeSelf(){
		ThreadUtil.executeUI(new Runnable() {
			@Override
			public void run() {
				frameLayout.removeView(LoadingView.this);
				// If the wrapper was never attached, it is hidden instead of detached.
				if (frameLayout.getParent()!=null) {
					((ViewGroup)frameLayout.getParent()).removeView(frameLayout);
				} else {
					Log.d("LoadView", "getParent is null ");
					frameLayout.setVisibility(View.GONE);
				}
			}
		});
	}

}
