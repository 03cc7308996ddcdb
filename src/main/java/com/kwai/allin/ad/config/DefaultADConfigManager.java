/*
 * Holds ad settings that the game passes to the SDK in code and turns them into the same
 * ADConfigV2 and ADDriftV2 models that the server requests return. addDefaultADSlots indexes slot
 * lists by position and collects one app id per channel. getDefaultADConfigV2 and
 * getDefaultADDriftV2 then build new models from that state on each call. A single lazily created
 * instance carries the state in plain HashMaps.
 */
package com.kwai.allin.ad.config;

import android.text.TextUtils;

import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelConfigV2;
import com.kwai.allin.ad.config.model.ChannelSlotIdConfigV2;
import com.kwai.allin.ad.config.model.DefaultADSlotIds;
import com.kwai.allin.ad.config.model.DefaultADStrategy;
import com.kwai.allin.ad.preload.ADPreloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏通过接口传递给SDK的默认广告配置
 */
public class DefaultADConfigManager {
    /**
     * Null until setDefaultADStrategy is called; until then the built config keeps ADConfigV2's
     * defaults and disableCustomUI returns false.
     */
    DefaultADStrategy mDefaultADStrategy;

    /**
     * Maps each position to the last slot set added for it; adding the same position again
     * replaces the earlier set.
     */
    Map<String, DefaultADSlotIds> mADSlotIdsMap;//key position
    /**
     * Later params with the same channel overwrite earlier ones, so the last non-empty app id
     * added for a channel wins across all positions.
     */
    Map<String, String> mAppIdMap;//最底层的appid key=channel


    //保量广告名称
    List<String> mLocalADName;

    private static volatile DefaultADConfigManager sInstance;

    private DefaultADConfigManager() {
        mADSlotIdsMap = new HashMap<>();
        mAppIdMap = new HashMap<>();
        mLocalADName = new ArrayList<>();
    }

    /**
     * Double-checked locking on the volatile field creates one instance even when first calls
     * race.
     */
    public static DefaultADConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (DefaultADConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new DefaultADConfigManager();
                }
            }
        }
        return sInstance;
    }

    public void setDefaultADStrategy(DefaultADStrategy defaultADStrategy){
        mDefaultADStrategy = defaultADStrategy;
    }

    /**
     * Preloading starts after every call of this overload, even when the list is null or empty.
     */
    public void addDefaultADSlots(List<DefaultADSlotIds> defaultADSlotIds) {
        if(defaultADSlotIds != null && defaultADSlotIds.size() > 0){
            for (DefaultADSlotIds adSlotId : defaultADSlotIds) {
                addDefaultADSlots(adSlotId);
            }
        }
        ADPreloadManager.startPreload();
    }

    public void addDefaultADSlots(DefaultADSlotIds defaultADSlotIds) {
        // Sets lacking a position or with no params are skipped without notice and leave both maps
        // unchanged.
        if(defaultADSlotIds != null
                && !TextUtils.isEmpty(defaultADSlotIds.getPosition())
                && defaultADSlotIds.getParams() != null
                && defaultADSlotIds.getParams().size() > 0) {
            mADSlotIdsMap.put(defaultADSlotIds.getPosition(), defaultADSlotIds);

            //先 拼好appid
            for (Param param : defaultADSlotIds.getParams()) {
                // Params with an empty app id register no channel, though they still provide slot
                // ids for their position.
                if(!TextUtils.isEmpty(param.getAppId())){
                    mAppIdMap.put(param.getChannel(), param.getAppId());
                }
            }
        }
    }


    /**
     * Always returns a new, non-null config; the channel list is set only when at least one app id
     * has been registered.
     */
    public ADConfigV2 getDefaultADConfigV2(){
        ADConfigV2 adConfigV2 = new ADConfigV2();

        if(mDefaultADStrategy != null){
            adConfigV2.setNoInternetStrategy(mDefaultADStrategy.getNoInternetStrategy());
            adConfigV2.setADShowStrategy(mDefaultADStrategy.getADShowStrategy());
            adConfigV2.setLocalVideoLimit(mDefaultADStrategy.getLocalVideoLimit());
        }

        //appid 直接转成 ChannelConfigV2
        if(mAppIdMap != null && mAppIdMap.size() >0){
            List<ChannelConfigV2> channelConfigV2s = new ArrayList<>();

            for(Map.Entry<String, String> appIdMap : mAppIdMap.entrySet()){
                ChannelConfigV2 channelConfigV2 = new ChannelConfigV2();
                // Channel names are converted to numeric ids through ADConstant.mapToChannelId.
                channelConfigV2.setChannelId(ADConstant.mapToChannelId(appIdMap.getKey()));
                channelConfigV2.setAppId(appIdMap.getValue());
                channelConfigV2s.add(channelConfigV2);
            }

            if(channelConfigV2s != null&& channelConfigV2s.size() >0){
                adConfigV2.setChannelConfigV2s(channelConfigV2s);
            }
        }

        return adConfigV2;
    }


    /**
     * Returns null unless the position was registered; otherwise the drift holds one map entry
     * keyed by the set's ad type, listing each param's channel id with its slot id for that type,
     * and reports a statistic tagged with from.
     */
    public ADDriftV2 getDefaultADDriftV2(String position, int from){
        ADDriftV2 adDriftV2 = null;
        if (mADSlotIdsMap != null
                && mADSlotIdsMap.size() > 0
                && mADSlotIdsMap.containsKey(position)) {
            adDriftV2 = new ADDriftV2();

            Map<Integer, List<ChannelSlotIdConfigV2>> configs = new HashMap<>();

            DefaultADSlotIds adSlotIds = mADSlotIdsMap.get(position);

            List<ChannelSlotIdConfigV2> configV2s = new ArrayList<>();
            for (Param param : adSlotIds.getParams()) {
                ChannelSlotIdConfigV2 slotIdConfigV2 = new ChannelSlotIdConfigV2(
                        ADConstant.mapToChannelId(param.getChannel()),
                        param.getSlotId(adSlotIds.getAdType()));
                configV2s.add(slotIdConfigV2);
            }
            configs.put(adSlotIds.getAdType(), configV2s);

            if(configs != null && configs.size() >0){
                //埋点，进入默认逻辑
                Statistics.reportUseGameDefaultConfig(from);
                adDriftV2.setConfigs(configs);
            } else {
                adDriftV2 = null;
            }

        }
        return adDriftV2;
    }

    public boolean disableCustomUI(){
        return mDefaultADStrategy != null ? mDefaultADStrategy.isDisableCustomUI() : false;
    }

    public List<String> getCustomGuaranteedADConfig(){
        // Returns the held list itself, not a copy, so callers' changes affect this state; it is
        // null if setLocalADName was given null.
        return mLocalADName;
    }

    public void setLocalADName(List<String> argConfig) {
        mLocalADName = argConfig;
    }
}
