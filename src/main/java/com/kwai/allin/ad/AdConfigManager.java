/*
 * Holds the process-wide ad configuration from the server and decides which SDK channel and slot
 * id the splash ad should use. Every refresh goes through one ConfigChangeListener: the registered
 * one if there is one, otherwise a DefaultConfig. The listener fetches a ConfigChannel, stores it
 * in the singleton's serverConfig and then runs the splash check, which writes the chosen channel,
 * slot id and app id to shared preferences. getAdDriftSlotId later reads serverConfig to replace a
 * caller's default slot id with one supplied by the server.
 */
package com.kwai.allin.ad;

import android.text.TextUtils;
import android.util.Pair;

import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;

import java.util.List;

public class AdConfigManager {
    /**
     * Fallback used whenever no listener has been registered; it is created eagerly, so refreshes
     * work before any registration.
     */
    private ConfigChangeListener def = new DefaultConfig();
    private ConfigChangeListener listener;

    private static AdConfigManager manager = new AdConfigManager();

    public static AdConfigManager getInstance() {
        return manager;
    }

    private ConfigChannel serverConfig;

    /**
     * Starts a non-blocking refresh and then returns whatever serverConfig holds at that moment:
     * the value the listener wrote, or the older value if the refresh threw.
     */
    public ConfigChannel getServerConfig() {
        updateConfig();
        return serverConfig;
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and from then on
     * DefaultConfig is no longer consulted.
     */
    public void registerListener(ConfigChangeListener listener) {
        this.listener = listener;
    }

    void updateConfig() {
        if (listener != null) {
            listener.updateConfigImpl(false);
        } else {
            def.updateConfigImpl(false);
        }
    }

    public void updateConfigSync(){
        if (listener != null) {
            listener.updateConfigImpl(true);
        } else {
            def.updateConfigImpl(true);
        }
    }

    public abstract static class ConfigChangeListener {
        /**
         * serverConfig is assigned before checkSplash runs, so the check sees the new value. A
         * null result clears serverConfig, while an exception keeps the previous value and skips
         * the splash check.
         */
        private void updateConfigImpl(boolean syncImpl) {
            try {
                AdConfigManager.getInstance().serverConfig = updateConfig(syncImpl);
                checkSplash(AdConfigManager.getInstance().serverConfig);
            } catch (Exception e) {
                Log.d("ad", "updateConfig:" + e);
            }
        }

        public abstract ConfigChannel updateConfig(boolean syncImpl);


        /**
         * Slot id last saved for the splash ad. It is loaded lazily from preferences when empty
         * and starts empty again for each new listener instance.
         */
        private String lastSplashId;

        private void checkSplash(ConfigChannel configChannel) {
            if (configChannel != null) {

                //更换开屏渠道处理
                if (configChannel.getAdDrifts() != null) {
                    for (ConfigADDrift drift : configChannel.getAdDrifts()) {
                        String channel = ADConstant.parseChannel(drift.getAdSDK());

                        Param params = ADApi.params.get(channel);
                        if (params == null) {
                            //找不到时使用 params_local 中的配置
                            params = ADApi.params_local.get(channel);
                        }

                        String slotId;

                        if (params != null) {
                            slotId = params.getSplashId();
                        } else {
                            slotId = "";
                        }

                        // A drift whose channel has no registered IAD is skipped entirely, even
                        // when a slot id was found for it.
                        IAD iad = ADApi.CHANNEL.get(channel);

                        if (iad != null) {
                            List<Pair<Integer, String>> detail = drift.getAdDetails();
                            if (detail != null) {
                                for (Pair<Integer, String> p : detail) {
                                    if (p.first == 4) {
                                        slotId = p.second;
                                    }
                                }
                            }

                            if (TextUtils.isEmpty(lastSplashId)) {
                                lastSplashId = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_params");
                            }

                            // The first drift with a legal, changed slot id wins and the method
                            // returns, so the default-channel step below runs only when no drift
                            // caused a switch. A drift whose slot id equals the saved one falls
                            // through to the next drift.
                            if (!iad.checkSlotIdIllegal(slotId, 4) && !TextUtils.equals(lastSplashId, slotId)) {
                                //开屏广告id有效且与当前使用的不同，则更换开屏渠道
                                AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_channel", ADConstant.parseChannel(drift.getAdSDK()));
                                AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_params", slotId);

                                String appId = params != null ? params.appId : "";

                                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_app_id", appId);

                                lastSplashId = slotId;
                                return;
                            }
                        }
                    }
                }

                // Only the channel preference is updated here; the saved slot id and app id stay
                // as they were.
                if (!TextUtils.isEmpty(configChannel.defChannel)) {
                    Param params = ADApi.params.get(configChannel.defChannel);

                    if (params != null && !TextUtils.isEmpty(params.getSplashId())) {
                        if (ADApi.CHANNEL.containsKey(configChannel.defChannel)) {
                            AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_channel", configChannel.defChannel);
                        }
                    }
                }
            }
        }
    }

    /**
     * 查询AdType 对应的广告id
     *
     * @param channel     聚合广告channel
     * @param adType      广告类型
     * @param default_ad: 广告id
     */
    public String getAdDriftSlotId(String channel, int adType, String default_ad) {
        if (!TextUtils.isEmpty(channel)) {
            // A missing config triggers one refresh; if it is still null afterwards, default_ad is
            // returned unchanged.
            if (serverConfig == null) {
                updateConfig();
            }
            if (serverConfig != null) {
                if (serverConfig.getAdDrifts() != null && !serverConfig.getAdDrifts().isEmpty()) {
                    ConfigADDrift configADDrift = null;
                    //配置不为空
                    for (ConfigADDrift configADDrift1 : serverConfig.getAdDrifts()) {
                        //获取渠道Id对应的广告配置
                        if (configADDrift1.getAdSDK() == ADConstant.mapToChannelId(channel)) {
                            configADDrift = configADDrift1;
                            break;
                        }
                    }

                    //广告配置不为空
                    if (configADDrift != null && configADDrift.getAdDetails() != null) {
                        for (Pair<Integer, String> adDetail : configADDrift.getAdDetails()) {
                            //遍历服务端配置广告，找到对应Type
                            if (adType == adDetail.first && !TextUtils.isEmpty(adDetail.second)) {
                                default_ad = adDetail.second;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return default_ad;
    }
}
