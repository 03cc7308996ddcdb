/*
 * Parses the "ad_drift" section of a server reply into lists of channel and slot id pairs, keyed
 * by integer ad position. For position 4 it also looks up the first entry's channel in the
 * ADConfigV2 held by ADConfigManagerV2. It then stores that channel, its app id and the slot id
 * through AppUtil.saveSPApply. The channel config therefore has to be loaded before this object is
 * built, or those stored values come out blank.
 */
package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADConfigManagerV2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADDriftV2 {
    private static final String TAG = "ADDriftV2";
    /**
     * Maps each position to its ordered list of channel and slot id pairs. The map stays empty
     * when parsing fails early.
     */
    private Map<Integer, List<ChannelSlotIdConfigV2>> configs = new HashMap<Integer, List<ChannelSlotIdConfigV2>>();

    public ADDriftV2() {
    }

    public ADDriftV2(final JSONObject jsonObject) {
        if (jsonObject != null) {
            int result = jsonObject.optInt("result");
            if (result == 1) {
                try {
                    // getJSONObject and getJSONArray throw rather than return null. A missing
                    // "ad_drift", or a position whose value is not an array, lands in the outer
                    // catch and stops the remaining positions.
                    JSONObject adDrift = jsonObject.getJSONObject("ad_drift");
                    Iterator<String> adDriftIterator = adDrift.keys();
                    if (null != adDriftIterator) {
                        while (adDriftIterator.hasNext()) {
                            String position = adDriftIterator.next();
                            JSONArray jsonArray = adDrift.getJSONArray(position);
                            if (jsonArray != null) {
                                List<ChannelSlotIdConfigV2> list = ChannelSlotIdConfigV2.getSlotIds(jsonArray);
                                // getSlotIds returns null for an empty array, so such positions
                                // get no entry.
                                if (list != null) {
                                    try {
                                        // A non-integer position key throws here and is logged by
                                        // the inner catch, skipping only that key. The entry is
                                        // stored before the splash save, so a failure inside
                                        // saveSplashConfig still keeps it.
                                        configs.put(Integer.parseInt(position), list);
                                        //单独存储启动页(位置4)对应的配置
                                        if (4 == Integer.parseInt(position)) {
                                            saveSplashConfig(list);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "" + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage());
                }
            }
        }
    }

    private void saveSplashConfig(List<ChannelSlotIdConfigV2> list) {
        if (list != null && list.size() > 0) {
            // Only the first pair of the list is used as the splash channel.
            ChannelSlotIdConfigV2 config = list.get(0);
            // 根据渠道获取渠道AppId相关信息
            ADConfigV2 adConfigV2 = ADConfigManagerV2.getInstance().getChannelConfig();
            Map<String, ChannelConfigV2> channelConfigV2 = adConfigV2.getChannelConfigV2();
            ChannelConfigV2 configV2 = null;
            // The map is null when no channel configs exist, and then configV2 stays null.
            if (channelConfigV2 != null && channelConfigV2.size() > 0) {
                configV2 = channelConfigV2.get(ADConstant.parseChannel(config.getChannelId()));
            }

            // With no matching channel, all three stored values are overwritten with empty
            // strings.
            if (configV2 == null) {
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_channel", "");
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_app_id", "");
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_params", "");
            } else {
                String appId = configV2.getAppId();
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_channel", ADConstant.parseChannel(config.getChannelId()));
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_app_id", appId);
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_params", config.getSlotId());
            }
        }
    }

    public Map<Integer, List<ChannelSlotIdConfigV2>> getConfigs() {
        return configs;
    }

    public void setConfigs(Map<Integer, List<ChannelSlotIdConfigV2>> configs) {
        this.configs = configs;
    }
}
