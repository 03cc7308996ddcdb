// Stand-in for the mintegral ad SDK's BannerSize (com.mintegral.msdk.out).
package com.mintegral.msdk.out;

public class BannerSize {
    public static final int DEV_SET_TYPE = 5;
    private final int sizeType;
    private final int width;
    private final int height;

    public BannerSize(int sizeType, int width, int height) {
        this.sizeType = sizeType;
        this.width = width;
        this.height = height;
    }

    public int getSizeType() {
        return sizeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
