package com.kwai.allin.ad.impl.pangolin;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.kwai.allin.ad.OnADVideoListener;

/**
 * A loaded Pangolin full-screen video and its listener.
 */
public class HolderVideo extends PangolinHolder {
    private final TTFullScreenVideoAd temp;
    private OnADVideoListener onADListener;

    public HolderVideo(String slotId, TTFullScreenVideoAd videoAd, OnADVideoListener listener) {
        super(slotId);
        this.temp = videoAd;
        this.onADListener = listener;
    }

    public TTFullScreenVideoAd getTemp() {
        return temp;
    }

    public OnADVideoListener getOnADListener() {
        return onADListener;
    }

    /**
     * callFrom is always updated, but a null listener leaves the current one in place.
     */
    public void updateListener(int callFrom, OnADVideoListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }
}
