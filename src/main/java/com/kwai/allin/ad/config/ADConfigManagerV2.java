/*
 * Holds the ad SDK's configuration: channel app ids merged from a server fetch and from locally
 * passed params, drift settings cached per position, local ad configs, and the setup config given
 * at startup. onSetup stores the setup config, then on an AsyncTask thread loads the channel
 * config and the local ad configs, passes the position map to the preload manager and triggers a
 * synchronous config update. getNeedInitADParam reads the merged channel config and builds params
 * only for channel implementations not yet initialised; initADs then hands each param to its
 * implementation. Getters that read the setup config fall back to an empty string, -1, false or
 * the Android id when it has not been set.
 */
package com.kwai.allin.ad.config;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.AdConfigManager;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelConfigV2;
import com.kwai.allin.ad.config.model.LocalADConfig;
import com.kwai.allin.ad.config.model.SetupConfig;
import com.kwai.allin.ad.preload.ADPreloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ADConfigManagerV2 {

    private static final String TAG = ADConfigManagerV2.class.getSimpleName();

    private static ADConfigManagerV2 sInstance;

    /**
     * Drift cache keyed by position, with "" standing for a null or empty position; filled only on
     * a successful server fetch, so a failed fetch is retried on the next call.
     */
    private Map<String, ADDriftV2> mPositionADDriftV2s = new HashMap<String, ADDriftV2>();
    private ADConfigV2 mADConfigV2 = null;

    private List<LocalADConfig> mLocalADConfigs = new ArrayList<LocalADConfig>();

    /**
     * Set after the first server attempt whether or not it succeeded, so the channel config is
     * fetched from the server at most once per instance.
     */
    private boolean mHasLoadAdConfig = false;

    /**
     * Set only when the server returned a non-null list, so failed fetches are retried on later
     * calls.
     */
    private boolean mHasLoadLocalADConfig = false;

    /**
     * Changed only by increaseHasLoadLocalADTimes and never reset here.
     */
    private int mHasLoadLocalADTimes = 0;
    private SetupConfig mSetupConfig;

    private ADConfigManagerV2() {
    }

    public static ADConfigManagerV2 getInstance() {
        if (sInstance == null) {
            synchronized (ADConfigManagerV2.class) {
                if (sInstance == null) {
                    sInstance = new ADConfigManagerV2();
                }
            }
        }
        return sInstance;
    }

    /**
     * 接受其他渠道配置
     * @param callBackMap
     */
    public synchronized void onAddLocalParam(Map<String, Param> callBackMap) {
        // Existing channel entries win: keys already present in the current config are excluded
        // and only new channels are appended. Example: current list has channel "a" and the map
        // has "a" and "b", so only "b" is added.
        if (callBackMap != null && callBackMap.size() > 0) {
            List<ChannelConfigV2> channelConfigV2s;
            if (mADConfigV2 != null && mADConfigV2.getChannelConfigV2s() != null && mADConfigV2.getChannelConfigV2s().size() > 0 ) {
                channelConfigV2s = mADConfigV2.getChannelConfigV2s();
                List<String> needDeleteChannel = new ArrayList<String>();
                for (ChannelConfigV2 item : channelConfigV2s) {
                    String channelKey = ADConstant.parseChannel(item.getChannelId());
                    if (item != null && callBackMap.containsKey(channelKey)) {
                        needDeleteChannel.add(channelKey);
                    }
                }
                List<ChannelConfigV2> needAdChannelConfig = mapToChannelConfig(callBackMap, needDeleteChannel);
                channelConfigV2s.addAll(needAdChannelConfig);
                mADConfigV2.setChannelConfigV2s(channelConfigV2s);
            } else {
                // With no existing channels, the whole map is converted, and a config object is
                // created if none exists yet.
                channelConfigV2s = mapToChannelConfig(callBackMap, null);
                if (mADConfigV2 == null) {
                    mADConfigV2 = new ADConfigV2();
                }
                mADConfigV2.setChannelConfigV2s(channelConfigV2s);
            }
        }
    }

    /**
     * Works on a copy so removing the excluded keys leaves the caller's map untouched; entries
     * whose app id is empty are dropped, and each channel id comes from mapToChannelId on the map
     * key.
     */
    private List<ChannelConfigV2> mapToChannelConfig(Map<String, Param> callBackMap, List<String> needDeleteChannel) {
        List<ChannelConfigV2> channelConfigV2s = new ArrayList<ChannelConfigV2>();
        Map<String, Param> callBackMapTemp = new HashMap<String, Param>(callBackMap);
        if (needDeleteChannel != null && needDeleteChannel.size() > 0) {
            for (String item :
                    needDeleteChannel) {
                callBackMapTemp.remove(item);
            }
        }
        Iterator<Entry<String, Param>> iterator = callBackMapTemp.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Param> item = iterator.next();
            String channelName = item.getKey();
            Param param = item.getValue();
            if (!TextUtils.isEmpty(param.getAppId())) {
                ChannelConfigV2 configV2 = new ChannelConfigV2();
                configV2.setChannelId(ADConstant.mapToChannelId(channelName));
                configV2.setAppId(param.getAppId());
                channelConfigV2s.add(configV2);
            }
        }
        return channelConfigV2s;
    }


    public void onSetup(SetupConfig config) {
        this.mSetupConfig = config;
        // The positions are copied before the task runs; config and its position map must be
        // non-null here or the copy throws on the caller's thread.
        final Map<String, Integer> mapTemp = new HashMap<String, Integer>(mSetupConfig.getPositions());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Channel and local configs are loaded before the preload manager is told that
                // init succeeded.
                getChannelConfig();
                getLocalADConfig();
                ADPreloadManager.onInitSuccess(mapTemp);
                AdConfigManager.getInstance().updateConfigSync();
            }
        });
    }

    /**
     * Synchronized so concurrent callers share the single server fetch. When channels already
     * exist (for example from onAddLocalParam), each server entry with a non-empty app id
     * overwrites the existing entry for its parsed channel key, and entries with an empty app id
     * leave the existing one in place.
     */
    public synchronized ADConfigV2 getChannelConfig() {
        if (!mHasLoadAdConfig) {
            ADConfigV2 adConfigV2 = ConfigHttpRequestManager.getChannelConfigFromServer();
            if (adConfigV2 != null) {
                if (mADConfigV2 != null && mADConfigV2.getChannelConfigV2s() != null && mADConfigV2.getChannelConfigV2s().size() > 0) {
                    Map<String , ChannelConfigV2> oldChannelConfig = mADConfigV2.getChannelConfigV2();
                    List<ChannelConfigV2> newChannelConfig = adConfigV2.getChannelConfigV2s();
                    for (ChannelConfigV2 item : newChannelConfig) {
                        if (!TextUtils.isEmpty(item.getAppId())) {
                            oldChannelConfig.put(ADConstant.parseChannel(item.getChannelId()), item);
                        }
                    }
                    mADConfigV2.setChannelConfigV2s(new ArrayList<ChannelConfigV2>(oldChannelConfig.values()));
                } else {
                    mADConfigV2 = adConfigV2;
                }
            }
            mHasLoadAdConfig = true;
        }
        // An empty merged list yields the default config, but mADConfigV2 itself is not replaced
        // by it.
        return mADConfigV2 == null || mADConfigV2.getChannelConfigV2s() == null || mADConfigV2.getChannelConfigV2s().size() <= 0 ?
                DefaultADConfigManager.getInstance().getDefaultADConfigV2() : mADConfigV2;
    }

    /**
     * May block on the first server fetch. Returns null when there are no channels, and an empty
     * map when every channel is initialised or has no registered implementation.
     */
    public Map<String, Param> getNeedInitADParam() {
        ADConfigV2 adConfigV2 = getChannelConfig();
        List<ChannelConfigV2> channelConfigs;
        if (adConfigV2 != null &&
                (channelConfigs = adConfigV2.getChannelConfigV2s()) != null &&
                channelConfigs.size() > 0) {
            Map<String, Param> map = new HashMap<String, Param>();
            for (ChannelConfigV2 item : channelConfigs) {
                IAD iad = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(item.getChannelId()));
                if (iad != null && !iad.isInit()) {
                    Param param = new Param();
                    param.appId = item.getAppId();
                    map.put(ADConstant.parseChannel(item.getChannelId()), param);
                }
            }
            return map;
        }
        return null;
    }

    /**
     * Keys must be parsed channel keys as used by getAllChannelImpl; keys with no implementation
     * are skipped.
     */
    public void initADs(Map<String, Param> map) {
        if (map != null && map.size() > 0) {
            Iterator<Entry<String, Param>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, Param> item = iterator.next();
                IAD iad = ADApi.getApi().getAllChannelImpl().get(item.getKey());
                if (iad != null) {
                    iad.initParam(item.getValue());
                }
            }
        }
    }

    /**
     * The server lookup and the cache use the normalised key, but the default fallback receives
     * the original position.
     */
    public ADDriftV2 getADDriftV2(String position, int from) {
        ADDriftV2 adDrift;
        String realPosition = position;
        if (TextUtils.isEmpty(position)) {
            realPosition = "";
        }
        if (mPositionADDriftV2s.get(realPosition) != null) {
            adDrift = mPositionADDriftV2s.get(realPosition);
        } else {
            adDrift = ConfigHttpRequestManager.getADDriftFromServer(realPosition);
            if (adDrift != null) {
                mPositionADDriftV2s.put(realPosition, adDrift);
            } else {
                adDrift = DefaultADConfigManager.getInstance().getDefaultADDriftV2(position, from);
            }
        }
        return adDrift;
    }

    public List<LocalADConfig> getLocalADConfig() {
        // This local shadows the field; the result is null while nothing has been loaded and the
        // fetch fails.
        List<LocalADConfig> mLocalADConfigs = null;
        if (mHasLoadLocalADConfig) {
            mLocalADConfigs = this.mLocalADConfigs;
        } else {
            List<LocalADConfig> localADConfigs = ConfigHttpRequestManager.getLocalADConfigsFromServer();
            if (localADConfigs != null) {
                mHasLoadLocalADConfig = true;
                this.mLocalADConfigs = localADConfigs;
                mLocalADConfigs = this.mLocalADConfigs;
            }
        }
        return mLocalADConfigs;
    }

    public String getAppId(){
        return mSetupConfig != null ? mSetupConfig.getAppId() : "";
    }

    public String getChannel() {
        return mSetupConfig != null ? mSetupConfig.getChannel() : "";
    }

    public String getDistributionChannels() {
        return mSetupConfig != null ? mSetupConfig.getDistributionChannels() : "";
    }

    public int getADType(String position) {
        // -1 means no setup config, or the position has no type mapped.
        int type = -1;
        if (mSetupConfig != null) {
            Map<String, Integer> positions = mSetupConfig.getPositions();
            if (positions != null && positions.size() > 0 && positions.get(position) != null) {
                type = positions.get(position);
            }
        }
        return type;
    }

    public boolean isTestEnv() {
        return mSetupConfig != null ? mSetupConfig.isTestEnv() : false;
    }

    public String getDeviceId() {
        // Uses the setup device id when it is non-empty, otherwise the Android id from the API
        // context.
        return mSetupConfig == null ? AppUtil.getAndroidIdAsDeviceId(ADApi.getApi().getContext())
                : TextUtils.isEmpty(mSetupConfig.getDeviceId()) ? AppUtil.getAndroidIdAsDeviceId(ADApi.getApi().getContext())
                : mSetupConfig.getDeviceId();
    }

    public int getHasLoadLocalADTimes() {
        return mHasLoadLocalADTimes;
    }

    public void increaseHasLoadLocalADTimes() {
        mHasLoadLocalADTimes++;
    }

    public SetupConfig getSetupConfig() {
        return mSetupConfig;
    }

    /**
     * Reverse lookup over a HashMap: if several positions share one type, which one is returned
     * depends on iteration order; "" when none matches.
     */
    public String getPosition(int adType) {
        if (mSetupConfig != null
                && mSetupConfig.getPositions() != null
                && mSetupConfig.getPositions().size() > 0) {
            Map<String, Integer> positions = mSetupConfig.getPositions();
            for (Entry<String, Integer> item : positions.entrySet()){
                if (adType == item.getValue()) {
                    return item.getKey();
                }
            }
        }
        return "";
    }
}
