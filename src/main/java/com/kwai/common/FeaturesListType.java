package com.kwai.common;

/**
 * Optional features a game switches on through AllInSDKClient.registerFeatures.
 */
public enum FeaturesListType {
    /**
     * The in-game feedback (customer service) page; the map carries the game's own fields.
     */
    FEED_BACK
}
