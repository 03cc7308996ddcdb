package com.kwai.allin.ad.impl.pangolin;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Position;

/**
 * A loaded Pangolin banner with where it goes on screen and who hears about it.
 */
public class HolderBanner extends PangolinHolder {
    private final TTNativeExpressAd tempBanner;
    private final Position position;
    private OnADListener onADListener;

    public HolderBanner(String slotId, TTNativeExpressAd bannerAd, Position position, OnADListener listener) {
        super(slotId);
        this.tempBanner = bannerAd;
        this.position = position;
        this.onADListener = listener;
    }

    public TTNativeExpressAd getTempBanner() {
        return tempBanner;
    }

    public Position getPosition() {
        return position;
    }

    public OnADListener getOnADListener() {
        return onADListener;
    }

    /**
     * callFrom is always updated, but a null listener leaves the current one in place.
     */
    public void updateListener(int callFrom, OnADListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }
}
