package com.kwai.allin.ad.guaranteed.impl;

/**
 * Load result and playback events of a guaranteed reward video.
 */
public interface GuaranteedRewardVideoAdListener {
    void onLoadError(int errCode, String msg);

    void onLoaded(IGuaranteedAD ad);

    void onAdShow();

    void onAdClose();

    void onAdReward();

    void onAdComplete();
}
