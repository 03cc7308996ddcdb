package com.kwai.common.internal.web;

import com.kwai.common.internal.web.model.AllInWebViewOrientation;
import com.kwai.common.internal.web.model.AllInWebViewShareOption;
import com.kwai.common.internal.web.model.AllInWebViewWindowStyle;

/**
 * How the game's web page is shown. The defaults give a full-screen page with tool bar, title and
 * progress bar and no share targets.
 */
public class AllInWebViewConfig {
    public AllInWebViewWindowStyle windowStyle = AllInWebViewWindowStyle.FullScreen;
    public boolean hideToolBar;
    public boolean hideTitle;
    public boolean hideProgressBar;
    /** OR of AllInWebViewShareOption values; 0 hides the share buttons. */
    public int shareValue;
    /** Null leaves the orientation to the host activity. */
    public AllInWebViewOrientation orientation;

    private FloatingWindowSize floatingWindowSize;
    private FloatWindowPoint floatWindowTopLeftCornerPoint;

    /**
     * Size in pixels of the floating window. Without one, the window is a square of half the
     * screen's short edge.
     */
    public static class FloatingWindowSize {
        public int width;
        public int height;

        public FloatingWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Top-left corner of the floating window, in percent of the screen's width and height. Without
     * one, the window is centred.
     */
    public static class FloatWindowPoint {
        public int xAxisComparison;
        public int yAxisComparision;

        public FloatWindowPoint(int xPercent, int yPercent) {
            this.xAxisComparison = xPercent;
            this.yAxisComparision = yPercent;
        }
    }

    public AllInWebViewConfig setShareOptions(AllInWebViewShareOption... options) {
        this.shareValue = AllInWebViewShareOption.toValue(options);
        return this;
    }

    public FloatingWindowSize getFloatingWindowSize() {
        return floatingWindowSize;
    }

    public AllInWebViewConfig setFloatingWindowSize(FloatingWindowSize size) {
        this.floatingWindowSize = size;
        return this;
    }

    public FloatWindowPoint getFloatWindowTopLeftCornerPoint() {
        return floatWindowTopLeftCornerPoint;
    }

    public AllInWebViewConfig setFloatWindowTopLeftCornerPoint(FloatWindowPoint point) {
        this.floatWindowTopLeftCornerPoint = point;
        return this;
    }
}
