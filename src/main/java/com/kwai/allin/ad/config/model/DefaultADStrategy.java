package com.kwai.allin.ad.config.model;

/**
 * The game's fallback ad strategy, used while no server config is known. A new one holds the same
 * defaults as ADConfigV2: play the local ad without network, show the first slot first, at most 10
 * local videos, custom UI enabled.
 */
public class DefaultADStrategy {
    private int noInternetStrategy = ADConfigV2.NO_INTERNET_STRATEGY_PLAY_LOCAL;
    private int aDShowStrategy = ADConfigV2.AD_SHOW_STRATEGY_ALWAYS_PLAY_FIRST;
    private int localVideoLimit = ADConfigV2.DEFAULT_LOCAL_VIDEO_LIMIT;
    private boolean disableCustomUI = false;

    public DefaultADStrategy() {
    }

    public int getNoInternetStrategy() {
        return noInternetStrategy;
    }

    public int getADShowStrategy() {
        return aDShowStrategy;
    }

    public int getLocalVideoLimit() {
        return localVideoLimit;
    }

    public boolean isDisableCustomUI() {
        return disableCustomUI;
    }
}
