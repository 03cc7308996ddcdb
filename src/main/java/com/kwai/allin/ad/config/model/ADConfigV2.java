/*
 * Holds the ad configuration parsed from a server JSON reply: the no-network playback strategy,
 * the local video limit, the show strategy, per-channel app ids and per-channel switches for
 * clearing expired cached ads. The JSON constructor applies values only when "result" is 1;
 * otherwise every field keeps its default. Channel entries come from
 * ChannelConfigV2.getChannelConfigs. They can be read back as a map keyed by
 * ADConstant.parseChannel of each channel id, or checked for any configured app id.
 */
package com.kwai.allin.ad.config.model;

import android.text.TextUtils;

import com.kwai.allin.ad.ADConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告配置信息
 * no_internet_strategy 无网播放策略，默认为1(服务器下发0时按默认值处理)
 * local_video_limit 本地视频播放个数限制，默认为10(服务器下发0时按默认值处理)
 * show_strategy 广告展示策略，默认为1(服务器下发0时按默认值处理)
 */

public class ADConfigV2 {
    private int noInternetStrategy = NO_INTERNET_STRATEGY_PLAY_LOCAL; // 无网播放策略
    private int localVideoLimit = DEFAULT_LOCAL_VIDEO_LIMIT;  // 本地视频播放个数限制
    private int aDShowStrategy = AD_SHOW_STRATEGY_ALWAYS_PLAY_FIRST;  // 广告展示策略
    private boolean disableCustomUI = false; // 是否禁用自定义UI
    private List<ChannelConfigV2> channelConfigV2s = new ArrayList<ChannelConfigV2>(); //渠道AppId相关信息
    /**
     * Maps a channel id to its clear-expired-cache flag, filled from the keys of
     * "sdk_clear_exp_cache".
     */
    private Map<Integer, Boolean> expCacheADSwitch = new HashMap<Integer, Boolean>();

    public final static int NO_INTERNET_STRATEGY_PLAY_LOCAL = 1;  //无网情况下播放本地广告
    public final static int NO_INTERNET_STRATEGY_PLAY_PRE_LOAD_AD = 2;  //无网情况下播放预加载的广告

    public final static int DEFAULT_LOCAL_VIDEO_LIMIT = 10;  // 默认本地视频限制个数

    public final static int AD_SHOW_STRATEGY_ALWAYS_PLAY_FIRST = 1; // 始终优先播放第一个
    public final static int AD_SHOW_STRATEGY_PLAY_ORDER = 2; // 按顺序播放

    public ADConfigV2() {
    }

    public ADConfigV2(final JSONObject jsonObject) {
        if (jsonObject != null) {
            int result = jsonObject.optInt("result");
            // Any other result, including a missing key (optInt gives 0), leaves the defaults and
            // the empty channel list in place.
            if (result == 1) {
                int no_internet_strategy = jsonObject.optInt("no_internet_strategy");
                // optInt also yields 0 for a missing or non-numeric value, so those cases keep the
                // default. Any non-zero number, even a negative one, is taken as sent.
                if (no_internet_strategy != 0) {
                    noInternetStrategy = jsonObject.optInt("no_internet_strategy");
                }
                int local_video_limit = jsonObject.optInt("local_video_limit");
                // Example: a limit of 5 gives 5, while 0 or an absent key leaves 10.
                if (local_video_limit != 0) {
                    localVideoLimit = jsonObject.optInt("local_video_limit");
                }
                int ad_show_strategy = jsonObject.optInt("show_strategy");
                if (ad_show_strategy != 0) {
                    aDShowStrategy = jsonObject.optInt("show_strategy");
                }

                parseADCacheSwitch(jsonObject);
                // This replaces the list with whatever the parser returns, which is null when
                // "sdk_config" is missing, so the methods below test for null.
                this.channelConfigV2s = ChannelConfigV2.getChannelConfigs(jsonObject);
            }
        }
    }

    public int getNoInternetStrategy() {
        return noInternetStrategy;
    }

    public int getLocalVideoLimit() {
        return localVideoLimit;
    }

    public int getADShowStrategy() {
        return aDShowStrategy;
    }

    public List<ChannelConfigV2> getChannelConfigV2s() {
        return channelConfigV2s;
    }

    /**
     * 某个广告渠道是否开启了清除过期缓存广告，未配置时为false
     */
    public boolean isClearExpCacheAD(int channel) {
        Boolean adSwitch = expCacheADSwitch.get(channel);
        return adSwitch == null ? false : adSwitch;
    }

    public Map<String, ChannelConfigV2> getChannelConfigV2() {
        // Returns null, not an empty map, when the list is null or empty. If two entries give the
        // same parseChannel key, the later one in the list overwrites the earlier.
        if (channelConfigV2s != null && channelConfigV2s.size() > 0) {
            Map<String, ChannelConfigV2> channelConfigV2Map = new HashMap<String, ChannelConfigV2>(channelConfigV2s.size());
            for (ChannelConfigV2 channelConfigV2 : channelConfigV2s) {
                channelConfigV2Map.put(ADConstant.parseChannel(channelConfigV2.getChannelId()), channelConfigV2);
            }
            return channelConfigV2Map;
        }
        return null;
    }

    public void setChannelConfigV2s(List<ChannelConfigV2> channelConfigV2s) {
        this.channelConfigV2s = channelConfigV2s;
    }

    private void parseADCacheSwitch(JSONObject jsonObject) {
        try {
            JSONObject jsonObjectCache = jsonObject.optJSONObject("sdk_clear_exp_cache");
            if (null != jsonObjectCache) {
                // Each key is a channel id as text, and a value that is not a boolean reads as
                // false. A key that is not an integer throws in parseInt, and the catch below ends
                // the loop, keeping only the switches stored before it.
                Iterator<String> channelIdIterator = jsonObjectCache.keys();
                if (channelIdIterator != null) {
                    while (channelIdIterator.hasNext()) {
                        String channel = channelIdIterator.next();
                        boolean adSwitch = jsonObjectCache.optBoolean(channel, false);
                        expCacheADSwitch.put(Integer.parseInt(channel), adSwitch);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证是否有渠道设置了AppId
     */
    public boolean hasSetAppID() {
        // The result is true once any entry has a non-empty app id. Lists built by
        // getChannelConfigs hold only such entries, so for them any non-empty list gives true.
        if (channelConfigV2s != null && channelConfigV2s.size() > 0) {
            boolean result = false;
            for (ChannelConfigV2 channelConfigV2 : channelConfigV2s) {
                if (!TextUtils.isEmpty(channelConfigV2.getAppId())) {
                    result = true;
                }
            }
            return result;
        }
        return false;
    }
    /**
     * The setters store values as given, without the zero-to-default rule the JSON constructor
     * applies.
     */
    public void setNoInternetStrategy(int noInternetStrategy) {
        this.noInternetStrategy = noInternetStrategy;
    }

    public void setLocalVideoLimit(int localVideoLimit) {
        this.localVideoLimit = localVideoLimit;
    }

    public void setADShowStrategy(int ad_show_strategy) {
        this.aDShowStrategy = ad_show_strategy;
    }
}
