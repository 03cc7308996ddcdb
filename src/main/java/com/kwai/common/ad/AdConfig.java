package com.kwai.common.ad;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The ad setup the server gives the app (the ad drift request): the default ad network, the
 * networks in order of priority, and per network its slot ids by ad type.
 */
public class AdConfig {

    /**
     * The default ad network (its number).
     */
    public int type;

    /**
     * Ad networks in order of priority; null when the server sent none.
     */
    public List<Integer> types;

    /**
     * Per ad network number, its slot ids by ad type; null when the server sent none.
     */
    public Map<Integer, JSONObject> adDrifts;

    @Override
    public String toString() {
        return "AdConfig{type=" + type + ", types=" + types + ", adDrifts=" + adDrifts + "}";
    }
}
