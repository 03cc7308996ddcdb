package com.kwai.common.internal.event.event;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;

/**
 * Event: a reward video ad was shown (posted by the ad plugin's show report with the ad product).
 */
public interface RewardVideoShowEvent {
    @KwaiEventMethod
    void rewardVideoShow(String adslotId);
}
