/*
 * Pairs an ad channel id, read from "ad_sdk", with a slot id, read from "slot_id", and builds
 * lists of such pairs from a JSON array.
 */
package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.base.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelSlotIdConfigV2 {
    private static final String TAG = "ChannelSlotIdConfigV2";
    private int channelId;
    private String slotId;

    public ChannelSlotIdConfigV2(){}

    public ChannelSlotIdConfigV2(int channelId, String slotId) {
        this.channelId = channelId;
        this.slotId = slotId;
    }

    /**
     * A null object leaves channelId at 0 and slotId null. Missing keys give 0 and an empty
     * string.
     */
    public ChannelSlotIdConfigV2(JSONObject jsonObject){
        if(jsonObject == null){
            return;
        }

        this.channelId = jsonObject.optInt("ad_sdk");
        this.slotId = jsonObject.optString("slot_id");
    }
    /**
     * Returns null, not an empty list, for a null or empty array. An element that is not a JSON
     * object throws in getJSONObject and is skipped, so the list can be shorter than the array.
     */
    public static List<ChannelSlotIdConfigV2> getSlotIds(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            List<ChannelSlotIdConfigV2> channelSlotIdConfigList = new ArrayList<ChannelSlotIdConfigV2>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ChannelSlotIdConfigV2 channelSlotIdConfig = new ChannelSlotIdConfigV2(jsonArray.getJSONObject(i));
                    channelSlotIdConfigList.add(channelSlotIdConfig);
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage());
                }
            }
            return channelSlotIdConfigList;
        }
        return null;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getSlotId() {
        return slotId;
    }
}
