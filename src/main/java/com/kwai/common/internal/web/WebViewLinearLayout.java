/*
 * Dims the layout on touch-down and restores it on release or cancel, and ties its resting alpha
 * to the enabled state, while the click itself still goes through LinearLayout's own touch
 * handling.
 */
package com.kwai.common.internal.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A clickable column of the share dialog with the same pressed feedback as WebViewImage: alpha
 * 0.5 while pressed, 0.3 when disabled, 1.0 otherwise.
 */
public class WebViewLinearLayout extends LinearLayout {
    public WebViewLinearLayout(Context context) {
        super(context);
    }

    public WebViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled column consumes no touch and keeps its disabled alpha.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel restores full alpha too, so a gesture taken over by a parent does not leave
            // the column dimmed.
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1.0f);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.3f);
    }
}
