package com.kwai.allin.ad;

/**
 * Resolves a game scene name to the ad to load for it (ADApi.loadAdByScene).
 */
public interface SceneListener {

    /**
     * Returns null when the scene has no ad.
     */
    Info getInfo(String scene);

    class Info {
        public String channel;
        public int adType;
        public String slotId;
    }
}
