package com.kwai.allin.ad.impl.pangolin;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwai.allin.ad.OnADListener;

/**
 * A loaded Pangolin interstitial (express) ad and its listener.
 */
public class HolderInteraction extends PangolinHolder {
    private final TTNativeExpressAd temp;
    private OnADListener onADListener;

    public HolderInteraction(String slotId, TTNativeExpressAd interactionAd, OnADListener listener) {
        super(slotId);
        this.temp = interactionAd;
        this.onADListener = listener;
    }

    public TTNativeExpressAd getTemp() {
        return temp;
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
