/*
 * Describes where a view is placed inside a FrameLayout and serves as the type of
 * Param.bannerPosition. It holds a gravity, four margins, an expected width and height that
 * default to WRAP_CONTENT, and a needFit flag. Building it from a FrameLayout.LayoutParams stores
 * those params and turns needFit off. The other constructors leave needFit true and params null.
 */
package com.kwai.allin.ad;

import android.view.Gravity;
import android.widget.FrameLayout;

public class Position {

    /**
     * Gravity.CENTER sets both center bits, so this default differs from TOP | CENTER_HORIZONTAL.
     */
    public int gravity = Gravity.TOP | Gravity.CENTER;
    private int marginTop;
    private int marginLeft;
    private int marginBottom;
    private int marginRight;

    private boolean needFit = true;
    private int expertWidth = FrameLayout.LayoutParams.WRAP_CONTENT;
    private int expertHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
    private FrameLayout.LayoutParams params;

    public Position() {

    }

    public Position(FrameLayout.LayoutParams params) {
        this.needFit = false;
        this.params = params;
    }

    public Position(int gravity) {
        this.gravity = gravity;
    }

    /**
     * The margin is kept only for exactly TOP | CENTER_HORIZONTAL, where it becomes marginTop, or
     * BOTTOM | CENTER_HORIZONTAL, where it becomes marginBottom. For example,
     * Position(Gravity.TOP, 20) leaves all margins at 0.
     */
    public Position(int gravity, int margin) {
        if (gravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
            this.marginTop = margin;
        } else if (gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
            this.marginBottom = margin;
        }
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getExpertWidth() {
        return expertWidth;
    }

    public void setExpertWidth(int expertWidth) {
        this.expertWidth = expertWidth;
    }

    public int getExpertHeight() {
        return expertHeight;
    }

    public void setExpertHeight(int expertHeight) {
        this.expertHeight = expertHeight;
    }

    public boolean isNeedFit() {
        return needFit;
    }

    /**
     * Turns needFit on; only the LayoutParams constructor turns it off.
     */
    public void needFit() {
        this.needFit = true;
    }

    /**
     * Returns null unless this Position was built from LayoutParams.
     */
    public FrameLayout.LayoutParams getParams() {
        return params;
    }

}
