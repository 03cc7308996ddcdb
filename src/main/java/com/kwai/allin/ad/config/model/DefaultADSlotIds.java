package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.Param;

import java.util.List;

/**
 * The game's fallback slot ids for one ad position: the position name, its ad type and the channel
 * params whose slot id for that type is used.
 */
public class DefaultADSlotIds {
    private final String position;
    private final int adType;
    private final List<Param> params;

    public DefaultADSlotIds(String position, int adType, List<Param> params) {
        this.position = position;
        this.adType = adType;
        this.params = params;
    }

    public String getPosition() {
        return position;
    }

    public int getAdType() {
        return adType;
    }

    public List<Param> getParams() {
        return params;
    }
}
