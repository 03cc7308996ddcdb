package com.kwai.allin.ad.impl.pangolin;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwai.allin.ad.OnADRewardListener;

/**
 * A loaded Pangolin reward video and its listener.
 */
public class HolderRewardVideo extends PangolinHolder {
    private final TTRewardVideoAd temp;
    private OnADRewardListener onADListener;

    public HolderRewardVideo(String slotId, TTRewardVideoAd rewardVideoAd, OnADRewardListener listener) {
        super(slotId);
        this.temp = rewardVideoAd;
        this.onADListener = listener;
    }

    public TTRewardVideoAd getTemp() {
        return temp;
    }

    public OnADRewardListener getOnADListener() {
        return onADListener;
    }

    /**
     * callFrom is always updated, but a null listener leaves the current one in place.
     */
    public void updateListener(int callFrom, OnADRewardListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }
}
