/*
 * ImageView that can draw a badge bitmap over its top-right corner. showRedIcon lazily decodes the
 * drawable and creates the Paint before setting the flag, so onDraw can use both whenever the flag
 * is set. hideRedIcon only clears the flag. onLayout tracks the current width and remembers the
 * first non-zero one, and onDraw draws the badge at half scale with half padding once the width
 * differs from it.
 */
package com.kwai.opensdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

/**
 * @Description 个人信息悬浮窗的view显示
 */

public class FloatImageView extends ImageView {

    private boolean showRedIcon = false;
    private int width;
    private Bitmap bitmap = null;
    private Paint paint = null;
    private Matrix normalMatrix = new Matrix();
    private int firstInitWidth;
    /**
     * Computed once, when the class loads, from the SDK-wide context rather than the view's own
     * context.
     */
    private static final int RED_ICON_PADDING = DensityUtil.dip2px(KwaiAPIFactory.getContext(), 2);

    public FloatImageView(Context context) {
        super(context);
    }

    public FloatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showRedIcon() {
        this.showRedIcon = true;
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), ResourceManager.findDrawableByName(getContext(), "kwai_sdk_person_red"));
        }
        if (paint == null) {
            paint = new Paint();
        }
        invalidate();
    }

    public void hideRedIcon() {
        this.showRedIcon = false;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = right - left;
        // Stays 0 while layouts report zero width, so the first non-zero width becomes the
        // reference size.
        if (firstInitWidth == 0) {
            firstInitWidth = width;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showRedIcon) {
            // Example with width 60, a 40px bitmap and 4px padding: it scales to 20px and
            // translates to 60-20-2=38, so the badge ends 2px from the right edge.
            if (firstInitWidth != width) {
                normalMatrix.postScale(0.5f, 0.5f);
                normalMatrix.postTranslate(width - bitmap.getWidth() / 2 - RED_ICON_PADDING / 2, RED_ICON_PADDING / 2);
            } else {
                normalMatrix.postTranslate(firstInitWidth - bitmap.getWidth() - RED_ICON_PADDING, RED_ICON_PADDING);
            }
            canvas.drawBitmap(bitmap, normalMatrix, paint);
            // Clears the scale and translate so the next draw does not add onto this frame's
            // transform.
            normalMatrix.reset();
        }
    }
}
