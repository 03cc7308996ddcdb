package com.kwai.opensdk.kwaigame.client.live;

import com.kwai.common.live.LiveInfo;

/**
 * Receives the live token exchanged for the Kwai app's live authorization.
 */
public interface ILiveHandler {
    void onLiveResponse(LiveInfo liveInfo);
}
