/*
 * An image button for web screens that gives touch feedback through opacity: 0.5 while pressed,
 * 1.0 on release or cancel, and 0.3 while disabled.
 */
package com.kwai.common.internal.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class WebViewImage extends ImageView{
    public WebViewImage(Context context) {
        super(context);
    }

    /**
     * A disabled view consumes no touches; other actions keep the current alpha, and the event
     * then goes to ImageView for normal click handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(1.0f);
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1.0f);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Applies the disabled or enabled opacity at once, so the look matches the state even before
     * any touch.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.3f);
        }
    }

    public WebViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
