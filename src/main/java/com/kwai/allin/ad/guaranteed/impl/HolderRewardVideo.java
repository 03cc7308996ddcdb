package com.kwai.allin.ad.guaranteed.impl;

import com.kwai.allin.ad.OnADRewardListener;

/**
 * A loaded guaranteed video kept per slot until it is shown. The listener is replaced when the
 * game loads the same slot again.
 */
public class HolderRewardVideo {
    public final IGuaranteedAD guaranteedAD;
    public final String slotId;
    public OnADRewardListener onADRewardListener;

    public HolderRewardVideo(IGuaranteedAD guaranteedAD, String slotId, OnADRewardListener listener) {
        this.guaranteedAD = guaranteedAD;
        this.slotId = slotId;
        this.onADRewardListener = listener;
    }
}
