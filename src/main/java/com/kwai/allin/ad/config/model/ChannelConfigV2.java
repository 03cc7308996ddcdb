/*
 * Turns the "sdk_config" object of a server reply into a list of channel id and app id pairs, one
 * for each channel key that carries a non-empty "sdk_app_id".
 */
package com.kwai.allin.ad.config.model;

import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 渠道APPId相关信息
 */
public class ChannelConfigV2 {
    private static final String TAG = "ChannelConfigV2";
    private String appId;
    private int channelId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Returns null when the argument is null or has no "sdk_config" object, because getJSONObject
     * throws and is caught. Otherwise it returns a list, which may be empty.
     */
    public static List<ChannelConfigV2> getChannelConfigs(final JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                JSONObject sdkConfig = jsonObject.getJSONObject("sdk_config");
                if (sdkConfig != null) {
                    Iterator<String> channelIdIterator = sdkConfig.keys();
                    List<ChannelConfigV2> channelConfigs = new ArrayList<ChannelConfigV2>();
                    while (channelIdIterator.hasNext()) {
                        // Each key is parsed as a channel id. A non-integer key, a value that is
                        // not an array, or an element that is not an object throws, and the inner
                        // catch drops only that channel.
                        String channelId = channelIdIterator.next();
                        try {
                            ChannelConfigV2 channelConfig = new ChannelConfigV2();
                            channelConfig.setChannelId(Integer.parseInt(channelId));
                            JSONArray jsonArray = sdkConfig.getJSONArray(channelId);
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String sdkAppId = object.optString("sdk_app_id");
                                    // A later non-empty id overwrites an earlier one, so the last
                                    // wins. Example: [{"sdk_app_id":"a"},{"sdk_app_id":"b"}] under
                                    // key "3" gives channel 3 with app id "b".
                                    if (!TextUtils.isEmpty(sdkAppId)) {
                                        channelConfig.setAppId(sdkAppId);
                                    }
                                }
                            }

                            // Channels with no app id are left out, which is why
                            // ADConfigV2.hasSetAppID is true for any non-empty list built here.
                            if (!TextUtils.isEmpty(channelConfig.getAppId())) {
                                channelConfigs.add(channelConfig);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "" + e.getMessage());
                        }
                    }
                    return channelConfigs;
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
        return null;
    }
}
