package com.kwai.allin.ad;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's ad channel config: the default channel, the channel priority list, optional
 * channels per ad type, and the per-SDK slot id overrides (drifts).
 */
public class ConfigChannel {
    public String defChannel;
    public List<String> defaultList;
    public String rewardVideo;
    public String video;
    public String banner;
    public String interaction;
    private List<ConfigADDrift> adDrifts;

    public ConfigChannel() {
    }

    /**
     * Parses the drift answer: ad_product (channel id of the default), ad_priority (channel ids in
     * order) and ad_drift (channel id to {ad type: slot id}, as an object or a JSON string).
     */
    public ConfigChannel(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        if (o.has("ad_product")) {
            defChannel = ADConstant.parseChannel(o.optInt("ad_product"));
        }
        JSONArray priority = o.optJSONArray("ad_priority");
        if (priority != null && priority.length() > 0) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < priority.length(); i++) {
                String channel = ADConstant.parseChannel(priority.optInt(i));
                if (!TextUtils.isEmpty(channel)) {
                    list.add(channel);
                }
            }
            defaultList = list;
        }
        JSONObject drift = o.optJSONObject("ad_drift");
        if (drift == null && !TextUtils.isEmpty(o.optString("ad_drift"))) {
            try {
                drift = new JSONObject(o.optString("ad_drift"));
            } catch (JSONException e) {
                drift = null;
            }
        }
        if (drift != null) {
            List<ConfigADDrift> drifts = new ArrayList<>();
            Iterator<String> keys = drift.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject details = drift.optJSONObject(key);
                if (details == null) {
                    continue;
                }
                try {
                    drifts.add(new ConfigADDrift(Integer.parseInt(key), details));
                } catch (NumberFormatException ignored) {
                    // only numeric channel ids are kept
                }
            }
            adDrifts = drifts;
        }
    }

    public String getVideo() {
        return video;
    }

    public String getBanner() {
        return banner;
    }

    public String getInteraction() {
        return interaction;
    }

    public List<ConfigADDrift> getAdDrifts() {
        return adDrifts;
    }

    public void setAdDrifts(List<ConfigADDrift> adDrifts) {
        this.adDrifts = adDrifts;
    }
}
