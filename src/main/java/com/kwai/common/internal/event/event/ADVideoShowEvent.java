package com.kwai.common.internal.event.event;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;

/**
 * Event: an ad other than a reward video was shown (posted by the ad plugin's show report with the
 * ad product, e.g. "bytedance").
 */
public interface ADVideoShowEvent {
    @KwaiEventMethod
    void adVideoShow(String adTypeName);
}
