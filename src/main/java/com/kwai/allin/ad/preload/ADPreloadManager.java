/*
 * Coordinates ad preloading by ad type. It keeps a map from registered ad position to ad type,
 * plus a fixed table from ad type to one BaseADPreloadManager singleton. On init success the
 * position map is replaced and startPreload walks it through ThreadUtil.execute, building for each
 * position its distinct channel list and one Param per slot entry from the channel config. It
 * hands these to that type's manager and then calls the manager's onInitSuccess. Lifecycle,
 * network, show and load-error events are posted to the main handler and sent to one or all
 * managers, and load results are relayed to registered IPreloadListener instances on that thread.
 */
package com.kwai.allin.ad.preload;

import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelConfigV2;
import com.kwai.allin.ad.config.model.ChannelSlotIdConfigV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按广告位和广告类型管理各类广告的预加载
 */
public class ADPreloadManager {


    /**
     * Written only through updatePositionType and read only through the getPositionTypes copy,
     * both synchronized on the class, so the preload loop never iterates the live map.
     */
    private static Map<String, Integer> sPositionTypes = new HashMap<>(); // 广告位对应的广告类型

    /**
     * Added to and iterated only inside runnables posted to the main handler, so every access to
     * this plain ArrayList happens on that one thread.
     */
    private static List<IPreloadListener> sPreloadListener = new ArrayList<>(2);
    /**
     * Filled once in the static block and only read afterwards; a lookup for an adType that no
     * manager reports returns null, which every caller below treats as nothing to do.
     */
    private static Map<Integer, BaseADPreloadManager> sPreloadMap = new HashMap<>(); // 管理所有的预加载广告

    static {
        // Each key is whatever the singleton's getADType returns, so if two managers reported the
        // same type the later put would replace the earlier one.
        sPreloadMap.put(RewardVideoADPreloadManager.getInstance().getADType(), RewardVideoADPreloadManager.getInstance());
        sPreloadMap.put(VideoADPreloadManager.getInstance().getADType(), VideoADPreloadManager.getInstance());
        sPreloadMap.put(InteractionADPreloadManager.getInstance().getADType(), InteractionADPreloadManager.getInstance());
        sPreloadMap.put(BannerADPreloadManager.getInstance().getADType(), BannerADPreloadManager.getInstance());
        sPreloadMap.put(SplashADPreloadManager.getInstance().getADType(), SplashADPreloadManager.getInstance());

    }



    /**
     * A null or empty map keeps the previous position types instead of clearing them, and preload
     * still starts; startPreload then returns early if no types were ever registered.
     */
    public static void onInitSuccess(Map<String, Integer> positionTypes) {
        if (positionTypes != null && positionTypes.size() > 0) {
            updatePositionType(positionTypes);
        }
        startPreload();
    }

    /**
     * Unlike startPreload, this only re-signals onInitSuccess to every manager on the main thread;
     * it does not rebuild channels or params.
     */
    public static void onMainActivityOnCreate() {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, BaseADPreloadManager> preloadManagerEntry : sPreloadMap
                        .entrySet()) {
                    if (preloadManagerEntry != null && preloadManagerEntry.getValue() != null) {
                        preloadManagerEntry.getValue().onInitSuccess();
                    }
                }
            }
        });
    }

    /**
     * 更新 ab实验后有的 广告广告类型
     *
     * @param positionTypes
     */
    private static synchronized void updatePositionType(Map<String, Integer> positionTypes) {
        // Clearing before putAll drops positions absent from the new map instead of merging them
        // with stale ones, e.g. old {a:0, b:1} plus new {b:2} leaves {b:2}.
        if (sPositionTypes != null) {
            sPositionTypes.clear();
            sPositionTypes.putAll(positionTypes);
        }
    }

    private static synchronized Map<String, Integer> getPositionTypes() {
        // ConcurrentHashMap's copy constructor throws NullPointerException for any null key or
        // value, so registered positions and types must both be non-null.
        return new ConcurrentHashMap<>(sPositionTypes);
    }


    public static void startPreload() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Snapshot taken under the class lock; updatePositionType calls made after this
                // point do not affect this pass.
                Map<String, Integer> positionTypes = getPositionTypes();
                if (positionTypes == null || positionTypes.size() <= 0) {
                    // 业务方没有配置广告位和广告类型,不进行预加载
                    return;
                }

                // Read once and shared by every position; it supplies the per-channel appIds used
                // in getPreloadParam.
                ADConfigV2 adConfig = ADConfigManagerV2.getInstance().getChannelConfig();
                if (adConfig == null) {
                    Log.d("startPreload", "获取config fail");
                    return;
                }

                for (Map.Entry<String, Integer> positionType : positionTypes.entrySet()) {
                    String position = positionType.getKey();
                    Integer adType = positionType.getValue();

                    if (TextUtils.isEmpty(position)) {
                        Log.d("startPreload", "注册的广告位  为空字符串：" + position);
                        continue;
                    }
                    ADDriftV2 config = ADConfigManagerV2.getInstance().getADDriftV2(position, 3);
                    if (config == null) {
                        Log.d("startPreload", "根据广告位获取的广告数据为空：" + position);
                        continue;
                    }
                    // The drift config's map is keyed by ad type, so the position's registered
                    // type selects which slot list gets preloaded.
                    Map<Integer, List<ChannelSlotIdConfigV2>> adConfigs = config.getConfigs();
                    List<ChannelSlotIdConfigV2> channelSlotIdConfigV2s = adConfigs.get(adType);
                    if (channelSlotIdConfigV2s == null || channelSlotIdConfigV2s.size() <= 0) {
                        Log.d("startPreload", "根据广告位获取的channel 为空");
                        continue;
                    }
                    // Positions that share an ad type reach the same manager: with positions p1
                    // and p2 both mapped to type 3, that manager gets initPreload and
                    // addPreloadParam twice, plus a separate setOrderPreloadParam entry for each
                    // position.
                    BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
                    if (preloadManager != null) {
                        List<String> preloadChannels = getPreloadChannel(channelSlotIdConfigV2s);
                        Log.v("ADPreloadManager","获取的渠道数量数量:"+preloadChannels);
                        // The steps run in this order so the manager already holds its channel
                        // list and both global and per-position params when onInitSuccess reaches
                        // it.
                        preloadManager.initPreload(preloadChannels);
                        List<Param> params = getPreloadParam(adType, channelSlotIdConfigV2s, adConfig);
                        //　添加全局预加载参数
                        preloadManager.addPreloadParam(params);
                        //　添加预加载参数
                        preloadManager.setOrderPreloadParam(position, params);
                        // 初始化后，走该方法
                        preloadManager.onInitSuccess();
                    }
                }

            }
        });

    }

    /**
     * 获取adType广告要预加载的channel
     *
     * @param configV2s
     * @return
     */
    private static List<String> getPreloadChannel(List<ChannelSlotIdConfigV2> configV2s) {
        // Returns null, not an empty list, when configV2s is null or empty; otherwise distinct
        // non-empty channel names. Because they pass through a HashSet, the order does not follow
        // the slot configs, e.g. slots for channels A, B, A give two entries in unspecified order.
        List<String> channels = null;
        if (configV2s != null && configV2s.size() > 0) {
            channels = new ArrayList<>();
            Set<String> preloadChannel = new HashSet<>();
            for (ChannelSlotIdConfigV2 channelSlotIdConfigV2 : configV2s) {
                String channel = ADConstant.parseChannel(channelSlotIdConfigV2.getChannelId());
                if (!TextUtils.isEmpty(channel)) {
                    preloadChannel.add(channel);
                }
            }
            channels.addAll(preloadChannel);
        }
        return channels;
    }

    /**
     * 获取预加载参数
     *
     * @param adType          　　广告类型 需要该广告类型对应的所有渠道
     * @param configV2s
     * @param adConfigV2
     * @return
     */
    private static List<Param> getPreloadParam(int adType, List<ChannelSlotIdConfigV2>
            configV2s, ADConfigV2 adConfigV2) {
        // Returns null when the config or slot list is missing or empty; otherwise one Param per
        // slot entry, duplicates included, so two slots on the same channel give two Params.
        List<Param> params = null;
        if (adConfigV2 != null && configV2s != null && configV2s.size() > 0) {
            params = new ArrayList<>();
            for (ChannelSlotIdConfigV2 channelSlotIdConfigV2 : configV2s) {
                Param adParam = new Param();
                adParam.channel = ADConstant.parseChannel(channelSlotIdConfigV2.getChannelId());
                List<ChannelConfigV2> channelConfigV2s = adConfigV2.getChannelConfigV2s();
                if (channelConfigV2s != null && channelConfigV2s.size() > 0) {
                    for (ChannelConfigV2 channelConfigV2 : channelConfigV2s) {
                        // Every channel config is scanned without breaking, so when several share
                        // the channel id the last one's appId wins; with no match, appId keeps the
                        // Param's default.
                        if (channelConfigV2 != null && channelConfigV2.getChannelId() ==
                                channelSlotIdConfigV2
                                .getChannelId()) {
                            adParam.appId = channelConfigV2.getAppId();
                        }
                    }
                }
                // The slot id goes into the setter matching adType (0 banner, 1 interaction, 2
                // video, 3 reward video, 4 splash); any other type leaves every slot id unset, yet
                // the Param is still added.
                switch (adType) {
                    case 0:
                        adParam.setBannerId(channelSlotIdConfigV2.getSlotId());
                        break;
                    case 1:
                        adParam.setInteractId(channelSlotIdConfigV2.getSlotId());
                        break;
                    case 2:
                        adParam.setVideoId(channelSlotIdConfigV2.getSlotId());
                        break;
                    case 3:
                        adParam.setRewardVideoId(channelSlotIdConfigV2.getSlotId());
                        break;
                    case 4:
                        adParam.setSplashId(channelSlotIdConfigV2.getSlotId());
                        break;
                    default:
                        break;
                }
                params.add(adParam);
            }

        }
        return params;
    }


    public static void onNetWorkConnect() {
        // Posted so every manager receives network-connect callbacks on the main thread, visited
        // in HashMap iteration order.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, BaseADPreloadManager> preloadManagerEntry : sPreloadMap
                        .entrySet()) {
                    if (preloadManagerEntry != null && preloadManagerEntry.getValue() != null) {
                        preloadManagerEntry.getValue().onNetWorkConnect();
                    }
                }
            }
        });
    }


    public static void onForeground() {
        // Same fan-out as onNetWorkConnect, for the foreground event.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, BaseADPreloadManager> preloadManagerEntry : sPreloadMap
                        .entrySet()) {
                    if (preloadManagerEntry != null && preloadManagerEntry.getValue() != null) {
                        preloadManagerEntry.getValue().onForeground();
                    }
                }
            }
        });
    }

    /**
     * 广告展示完成时调用
     *
     * @param adType
     */
    public static void onADShowComplete(final int adType) {
        // Posted rather than called directly so the manager handles show-complete on the main
        // thread whatever thread reports it; an unknown adType is ignored.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
                if (preloadManager != null) {
                    preloadManager.onADShowComplete();
                }
            }
        });
    }


    /**
     * 广告展示时调用
     *
     * @param adType
     */
    public static void onADShow(final int adType) {
        // Runs on the main thread like onADShowComplete; unknown types are ignored.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
                if (preloadManager != null) {
                    preloadManager.onADShow();
                }
            }
        });
    }

    /**
     * 广告拉去失败调用
     *
     * @param adType
     */
    public static void onADLoadError(final int adType) {
        // Forwards the error to the type's manager on the main thread; no listener is notified
        // here.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
                if (preloadManager != null) {
                    preloadManager.onADLoadError();
                }
            }
        });
    }

    /**
     * 获取adType缓存的广告数量
     *
     * @param adType
     */
    public static int getCacheVideoSize(final int adType) {
        // Synchronous read on the caller's thread; returns 0 when no manager exists for adType.
        int cacheSize = 0;
        BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
        if (preloadManager != null) {
            cacheSize = preloadManager.getCacheVideoSize();
        }
        return cacheSize;
    }

    /**
     * 获取缓存成功的　数量
     *
     * @param adType
     * @return
     */
    public static int getCacheSuccessVideoSize(int adType) {
        // Same lookup as getCacheVideoSize, with 0 for an unknown adType.
        int cacheSize = 0;
        BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
        if (preloadManager != null) {
            cacheSize = preloadManager.getCacheSuccessVideoSize();
        }
        return cacheSize;
    }

    /**
     * 获取预加载渠道 顺序
     *
     * @param adType
     */
    public static List<String> getPreChannelOrder(int adType) {
        // Returns null, not an empty list, for an unknown adType.
        List<String> preChannels = null;
        BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
        if (preloadManager != null) {
            preChannels = preloadManager.getPreChannelOrder();
        }
        return preChannels;
    }


    /**
     * 广告预加载监听
     *
     * @param listener
     */
    public static void addPreloadListener(final IPreloadListener listener) {
        // Handler posts run in order, so a listener added before onADLoadSuccess is called from
        // the same thread is registered before that notification runs; null and duplicates are
        // skipped.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !sPreloadListener.contains(listener)) {
                    sPreloadListener.add(listener);
                }
            }
        });
    }

    /**
     * 广告加载成功，通知预加载监听
     *
     * @param adType
     * @param channel
     * @param pid
     */
    public static void onADLoadSuccess(int adType, String channel, String pid, ADHandler handler) {
        // Parameters are copied into final locals so the anonymous Runnable can capture them; each
        // listener then receives the channel, type, slot id and handler on the main thread.
        final String finalChannel = channel;
        final int finalAdType = adType;
        final String finalPid = pid;
        final ADHandler finalHandler = handler;
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IPreloadListener preloadListener : sPreloadListener) {
                    preloadListener.onLoadSuccess(finalChannel, finalAdType, finalPid,
                            finalHandler);
                }
            }
        });
    }

    /**
     * 广告加载失败，通知预加载监听
     *
     * @param adType
     * @param channel
     * @param pid
     */
    public static void onADLoadFail(int adType, String channel, String pid) {
        // Same relay as onADLoadSuccess, without a handler.
        final String finalChannel = channel;
        final int finalAdType = adType;
        final String finalPid = pid;
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IPreloadListener preloadListener : sPreloadListener) {
                    preloadListener.onLoadFail(finalChannel, finalAdType, finalPid);
                }
            }
        });
    }

    /**
     * 获取adType已经加载成功完整的IAd
     *
     * @param adType
     * @return
     */
    public static List<IAD> getSuccessCachedADs(int adType) {
        // Collections.emptyList is immutable, so callers must not add to the result when adType
        // has no manager.
        List<IAD> cachedAds = Collections.emptyList();
        BaseADPreloadManager preloadManager = sPreloadMap.get(adType);
        if (preloadManager != null) {
            cachedAds = preloadManager.getSuccessCachedADs();
        }
        return cachedAds;
    }


}
