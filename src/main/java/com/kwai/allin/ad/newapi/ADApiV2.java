/*
 * Picks and shows an ad for a named position. The singleton first fails fast through the listener
 * when the position has no ad type, the exposure limit is reached or the minimum interval has not
 * passed. It then wraps the listener in an ADPositionListenerProxy and continues on an AsyncTask
 * thread. There it either plays the local "guaranteed" ad, when offline or when the config is
 * incomplete, or picks a channel and slot id by the configured show strategy. That choice goes to
 * loadADByIAD, which starts the SDK load on the main handler. The last slot id chosen per ad type
 * is kept so that round-robin can move on to the next entry.
 */
package com.kwai.allin.ad.newapi;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.NetworkUtil;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelSlotIdConfigV2;
import com.kwai.allin.ad.loadstrategy.IADSelectStrategy;
import com.kwai.allin.ad.loadstrategy.RewardVideoCloseWithoutShowExceptionManager;
import com.kwai.allin.ad.preload.ADPreloadManager;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.allin.ad.view.TipDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADApiV2 {

    /**
     * Milliseconds (5 × 1000 = 5000) before the proxy's timeout runnable fires; it is only
     * scheduled when the chosen slot has no successful cache.
     */
    public static final long API_RESPONSE_TIME_OUT = 5 * 1000;
    private static final String TAG = "ADApiV2";
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile ADApiV2 sInstance = null;
    /**
     * Process id as text, filled lazily by getPid and then reused.
     */
    private String pid;
    /**
     * Maps ad type to the slot id last passed to loadADByIAD by showAD or playCacheAD.
     * getNextSlotId reads it to continue the rotation. It is written from AsyncTask threads.
     */
    private Map<Integer, String> lastSelectedSlotId = new HashMap<>();

    private ADApiV2() {
    }


    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads from both creating an instance.
     */
    public static ADApiV2 getInstance() {
        if (sInstance == null) {
            synchronized (ADApiV2.class) {
                if (sInstance == null) {
                    sInstance = new ADApiV2();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化一些异步加载的缓存
     */
    public void init() {
        // Warms the cached pid so that later callers get the stored string.
        getPid();
    }

    public String getPid() {
        // Computed once per instance; the pid cannot change inside a running process, so the
        // cached value stays valid.
        if (TextUtils.isEmpty(pid)) {
            pid = "" + android.os.Process.myPid();
        }
        return pid;
    }


    public void onNetWorkChange() {
        // Runs first on every network change, before any check on the context or on connectivity.
        RewardVideoCloseWithoutShowExceptionManager.cleanAll();
        // Preloading only starts when a connection is actually present; a change to "disconnected"
        // skips it.
        if (ADApi.getApi().getContext() != null && NetworkUtil.hasNetwork(ADApi.getApi().getContext())) {
            //预拉取cacheOnly广告
            ADPreloadManager.onNetWorkConnect();
        }
        // Every registered channel is told about the change even when no network is present; only
        // a missing context skips this loop.
        if (ADApi.getApi().getContext() != null) {
            Collection<IAD> iads = ADApi.getApi().getAllChannelImpl().values();
            if (iads != null && iads.size() > 0) {
                for (IAD item : iads) {
                    item.onNetworkConnect();
                }
            }
        }
    }

    public void onForeground() {
        ADPreloadManager.onForeground();
    }

    public IAD getLocalIAD() {
        // The local fallback ad is the channel implementation registered under the key
        // "guaranteed"; null if none is registered.
        return ADApi.getApi().getAllChannelImpl().get("guaranteed");
    }

    public String getSDKVersion(String iadChannel) {
        // Returns "" both for an empty channel name and for a channel with no registered
        // implementation, so callers never get null.
        if (TextUtils.isEmpty(iadChannel)) {
            return "";
        } else {
            IAD iad = ADApi.getApi().getAllChannelImpl().get(iadChannel);
            return iad == null ? "" : iad.getSDKVersion();
        }
    }


    /**
     * return 预拉取顺序下，排除excludeChannel,第一个拉到的广告。没有可以为空
     *
     * @param type           广告类型
     * @param excludeChannel 需要排除的渠道
     * @return 其他渠道IAD，可以为 null
     */
    public IAD getOtherIAD(int type, String excludeChannel) {
        // Walks the preload channel order and returns the first channel that has an implementation
        // and is not excluded. A null excludeChannel excludes nothing, because
        // equalsIgnoreCase(null) is false.
        List<String> channelOrder = ADPreloadManager.getPreChannelOrder(type);
        if (channelOrder != null) {
            Map<String, IAD> getAllChannels = ADApi.getApi().getAllChannelImpl();
            IAD result = null;
            for (String item : channelOrder) {
                // The comparison ignores case, so "A" also excludes "a".
                if (!item.equalsIgnoreCase(excludeChannel)) {
                    result = getAllChannels.get(item);
                    if (result != null) {
                        break;
                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }


    /**
     * return 预拉取顺序下，排除excludeChannel, 拉到的所有广告数据sdk
     * 如果为空，会返回一个长度为0的集合
     *
     * @param type      广告类型
     * @param excludeAd 需要排除的广告
     * @return 其他渠道IAD，可以为空数组集合
     */
    public List<IAD> getAllOtherIAD(int type, IAD excludeAd) {
        // Same order as getOtherIAD, but it collects every match; a null order or a null channel
        // map yields an empty list, never null.
        List<String> channelOrder = ADPreloadManager.getPreChannelOrder(type);
        if (channelOrder == null) {
            return new ArrayList<>();
        } else {
            List<IAD> result = new ArrayList<>();
            Map<String, IAD> getAllChannels = ADApi.getApi().getAllChannelImpl();
            if (getAllChannels != null) {
                for (String item : channelOrder) {
                    // A null excludeAd keeps every channel; otherwise it drops the entry whose
                    // name matches that ad's SDK channel, ignoring case.
                    if (excludeAd == null || (!item.equalsIgnoreCase(excludeAd.getSDKChannel()))) {
                        IAD iad = getAllChannels.get(item);
                        if (iad != null) {
                            result.add(iad);
                        }
                    }
                }
            }
            return result;
        }
    }


    public void showAD(String position, OnADSceneListener listener) {
        showAD(position, "", listener);
    }

    public void showAD(final String position, final String scene, final OnADSceneListener listener) {
        // Cleared before any early return, so even a rejected request discards the previous cached
        // reward info.
        Statistics.cleanLastCacheRewardInfo();
        final int adType = ADConfigManagerV2.getInstance().getADType(position);
        // -1 means the config has no ad type for this position; the listener gets -200006 with
        // type -1, and nothing is shown or reported.
        if (adType == -1) {
            if (listener != null) {
                listener.onAdDidLoad(-1, 0, "", "", -200006, ADCode.code2msg(-200006), null);
            }
            return;
        }

        if (listener != null) {
            // The scene is set only after the position check, so the -200006 callback above
            // arrives before any scene is attached.
            listener.setScene(scene);
        }
        // Both limit checks run on the caller's thread and report straight to the raw listener,
        // before any proxy, loading view or statistics exist.
        if (ADExposeLimitManager.getInstance().isReachExposureLimit(adType)) {
            if (listener != null) {
                listener.onAdDidLoad(adType, 0, "", "", -200009, ADCode.code2msg(-200009), null);
            }
            return;
        }

        if (ADExposeLimitManager.getInstance().isInIntervalRange(adType)) {
            if (listener != null) {
                listener.onAdDidLoad(adType, 0, "", "", -200010, ADCode.code2msg(-200010), null);
            }
            return;
        }
        // The click time in milliseconds, as text, serves as the sequence id that ties the click
        // report to the callbacks of this proxy.
        final String seq = String.valueOf(System.currentTimeMillis());
        final ADPositionListenerProxy listenerProxy = new ADPositionListenerProxy(listener, 0, true, seq, adType, position);
        // The loading view is shown before the background work starts, so each later outcome has
        // to come back through the proxy.
        listenerProxy.showLoadingView();
        Statistics.reportClickToShowAd(adType, 0, seq, position, scene);
        // Config lookups, network checks and cache probes run off the calling thread; callbacks
        // that need the main thread are posted through runMainThread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ADConfigV2 adConfig = ADConfigManagerV2.getInstance().getChannelConfig();
                ADDriftV2 adDrift = ADConfigManagerV2.getInstance().getADDriftV2(position, 0);
                // The offline branch only tries a cached ad when the no-internet strategy is 2;
                // otherwise it goes straight to the fallback below.
                if (!NetworkUtil.hasNetwork(ADApi.getApi().getContext())) {
                    //无网络环境
                    // 如果缓存全局开关是开启的,尝试使用缓存的广告
                    boolean playLocalIfEnable = (adConfig != null && adConfig.getNoInternetStrategy() == 2);
                    boolean playCacheSuccess = false;
                    if (playLocalIfEnable) {
                        //因为可能有多个广告类型播这个的，需要在这里初始化。
                        playCacheSuccess = playCacheAD(listenerProxy, adType, adDrift);
                    }
                    // 没有播放缓存成功,并且adType是视频类型,播放本地广告.
                    if (!playCacheSuccess) {
                        // Only video (2) and reward video (3) fall back to the local ad; other
                        // types report 107 on the main thread.
                        if (adType == 3 || adType == 2) {
                            playLocalAD(listenerProxy, adType, listenerProxy.getPosition(), listenerProxy.getSeq(),
                                    listenerProxy.getStartTimestamp(), scene);
                        } else {
                            runMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listenerProxy.onAdDidLoad(adType, 0, "", "",
                                            107, ADCode.code2msg(107), null);
                                }
                            });
                        }
                    }
                } else {
                    // All of these must be present for an online request. Otherwise video types
                    // use the local ad, and the rest report -200005 through the listener proxy
                    // with type -1.
                    if (adConfig != null && adConfig.getChannelConfigV2s() != null && adConfig.hasSetAppID()
                            && adDrift != null && adDrift.getConfigs() != null && adDrift.getConfigs().size() > 0) {
                        // 播放逻辑判断.
                        // 1、检查是否存在兜底广告逻辑,
                        // 2、检查策略,
                        //如果广告是激励视频，走兜底逻辑
                        if (checkIsAlwaysCloseWithShow(adType, adConfig, adDrift)) {

                            // The first time the close-without-show count reaches the limit, the
                            // request fails with -200008 and a tip dialog. After the flag is set,
                            // later requests play the local ad and skip its frequency limit.
                            if (!RewardVideoCloseWithoutShowExceptionManager.hasShowExceptionToast()) {
                                //返回失败，并弹出兜底异常弹窗
                                runMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listenerProxy != null) {
                                            listenerProxy.updateNotNeedSwitchChannel();
                                            listenerProxy.onAdDidLoad(adType, 0, "", "",
                                                    -200008,
                                                    ADCode.code2msg(-200008), null);
                                        }
                                        TipDialog.showSimpleTip(ADApi.getApi().getMainActivity(),
                                                ResourceManager.getString(ADApi.getApi().getMainActivity(), "guaranteed_play_tip_title"),
                                                ResourceManager.getString(ADApi.getApi().getMainActivity(), "guaranteed_play_tip_context"),
                                                ResourceManager.getString(ADApi.getApi().getMainActivity(), "guaranteed_play_tip_ok"), null);
                                    }
                                });
                                // Set on the background thread right after posting, so a second
                                // request that arrives before the dialog appears already takes the
                                // local-ad path.
                                RewardVideoCloseWithoutShowExceptionManager.setHasShowExceptionToast(true);
                            } else {
                                //播放兜底视频，不做频次判断
                                playLocalADWithoutCheck(listenerProxy, adType, listenerProxy.getPosition(), listenerProxy.getSeq(),
                                        listenerProxy.getStartTimestamp(), scene);
                            }
                        } else {
                            // A null first element means getSlotId found no usable configured
                            // entry. The select strategy is then asked for an IAD, and its slot id
                            // is looked up again with getSlotIdByAD.
                            final Pair<IAD, String> firstSlotId = getSlotId(adType, adConfig, adDrift);
                            IAD preload = null;
                            if (firstSlotId.first == null) {
                                preload = IADSelectStrategy.getInstance().getIAD(firstSlotId.first, firstSlotId.second, adType);
                            } else {
                                preload = firstSlotId.first;
                            }
                            if (preload == null) {
                                // Reported directly from the background thread rather than posted
                                // like the offline failures.
                                listenerProxy.onAdDidLoad(adType, 0, "", "",
                                        -200004, ADCode.code2msg(-200004), null);
                            } else {
                                String slotId;
                                // Reference comparison: the paired slot id is reused only when the
                                // strategy did not replace the IAD.
                                if (firstSlotId.first == preload) {
                                    slotId = firstSlotId.second;
                                } else {
                                    slotId = getSlotIdByAD(preload, adType, adDrift);
                                }

                                if (TextUtils.isEmpty(slotId)) {
                                    listenerProxy.onAdDidLoad(adType, 0, "", "",
                                            -200003, ADCode.code2msg(-200003), null);
                                } else {
                                    // A slot that is already cached is expected to answer quickly,
                                    // so only uncached loads get the 5000 ms timeout.
                                    if (!preload.hasCacheSuccess(slotId, adType)) {
                                        //没有缓存，设置一个超时时间
                                        ADApi.getMainHandler().postDelayed(listenerProxy.getTimeoutRun(), API_RESPONSE_TIME_OUT);
                                    }
                                    ADCell adCell = ADControl.createCell(slotId, adType, 0, preload.getSDKChannel(), listenerProxy);
                                    ADApiV2.loadADByIAD(preload, adCell);
                                    // Recorded after the load is started, so the next round-robin
                                    // pick moves past this slot.
                                    lastSelectedSlotId.put(adType, slotId);
                                }
                            }
                        }
                    } else {
                        // Incomplete config (no channels, no app id or no slots for this position)
                        // also sends video types to the local ad; other types report -200005 with
                        // type -1.
                        if (adType == 2 ||
                                adType == 3) {
                            playLocalAD(listenerProxy, adType, listenerProxy.getPosition(), listenerProxy.getSeq(),
                                    listenerProxy.getStartTimestamp(), scene);
                        } else {
                            runMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listenerProxy != null) {
                                        listenerProxy.onAdDidLoad(-1, 0, "", "", -200005,
                                                ADCode.code2msg(-200005), null);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }


    /**
     * Collects, in config order, the slot ids under adType whose channel id matches preloadAD's
     * channel, and returns the first cached one, else the first one, else "". Example: entries
     * (1,"a"), (2,"b"), (1,"c") with the ad on channel 1 give ["a","c"]; if only "c" is cached the
     * result is "c", otherwise "a".
     */
    public String getSlotIdByAD(IAD preloadAD, int adType, ADDriftV2 adDriftV2) {
        String slotId = "";
        if (preloadAD != null && adDriftV2 != null && adDriftV2.getConfigs() != null) {
            List<ChannelSlotIdConfigV2> slotIds = adDriftV2.getConfigs().get(adType);
            if (slotIds != null && slotIds.size() > 0) {
                List<String> result = new ArrayList<>();
                for (ChannelSlotIdConfigV2 item : slotIds) {
                    // Compares channel ids as ints, after mapping the IAD's channel name through
                    // ADConstant.mapToChannelId.
                    if (item.getChannelId() == ADConstant.mapToChannelId(preloadAD.getSDKChannel())) {
                        result.add(item.getSlotId());
                    }
                }
                //优先拿有缓存的广告位
                for (String iter : result) {
                    if (preloadAD.hasCacheSuccess(iter, adType)) {
                        return iter;
                    }
                }

                if (result.size() > 0) {
                    slotId = result.get(0);
                }

            }
        }
        return slotId;
    }


    /**
     * 播放缓存成功的广告
     *
     * @return 是否成功
     */
    private boolean playCacheAD(final ADPositionListenerProxy proxy, final int adType, final ADDriftV2 adDriftV2) {
        // Offline path: it succeeds only if the chosen slot already has a successful cache,
        // because nothing can be fetched.
        ADConfigV2 adConfig = ADConfigManagerV2.getInstance().getChannelConfig();
        //获取到广告位配置
        if (adConfig != null && adDriftV2 != null) {
            // Pending SDK initialisation is posted to the main thread rather than run here. So a
            // channel that is still uninitialised when loadADByIAD runs is initialised
            // synchronously there.
            Map<String, Param> needInitADParam = ADConfigManagerV2.getInstance().getNeedInitADParam();
            if (needInitADParam != null && needInitADParam.size() > 0) {
                final Map<String, Param> finalInitADParams = needInitADParam;
                runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ADConfigManagerV2.getInstance().initADs(finalInitADParams);
                    }
                });
            }
            final Pair<IAD, String> firstSlotId = getSlotId(adType, adConfig, adDriftV2);
            IAD preload = null;
            if (firstSlotId.first == null) {
                preload = IADSelectStrategy.getInstance().getIAD(firstSlotId.first, firstSlotId.second, adType);
            } else {
                preload = firstSlotId.first;
            }
            // Any false result leaves the caller free to fall back to the local ad; nothing has
            // been sent to the proxy yet.
            if (preload == null) {
                return false;
            } else {
                String slotId;
                if (firstSlotId.first == preload) {
                    slotId = firstSlotId.second;
                } else {
                    slotId = getSlotIdByAD(preload, adType, adDriftV2);
                }

                if (TextUtils.isEmpty(slotId)) {
                    return false;
                } else {
                    // Unlike the online path, an uncached slot is not loaded and no timeout is
                    // scheduled; the method just reports failure.
                    if (!preload.hasCacheSuccess(slotId, adType)) {
                        return false;
                    } else {
                        ADCell adCell = ADControl.createCell(slotId, adType, 0, preload.getSDKChannel(), proxy);
                        ADApiV2.loadADByIAD(preload, adCell);
                        lastSelectedSlotId.put(adType, slotId);
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Applies only to reward video (3). It returns true when the close-without-show count recorded
     * for the relevant channel has reached the local video limit. Example: limit 3 and count 3
     * gives true; count 2 gives false.
     */
    private boolean checkIsAlwaysCloseWithShow(int adType, ADConfigV2 adConfig, ADDriftV2 adDriftV2) {
        if (adType == 3) {
            //如果是激励视频
            if (adConfig != null && adConfig.getChannelConfigV2s() != null && adDriftV2 != null
                    && adDriftV2.getConfigs() != null && adDriftV2.getConfigs().get(adType) != null
                    && adDriftV2.getConfigs().get(adType).size() > 0) {
                //有广告位信息
                int channelId = adConfig.getChannelConfigV2s().get(0).getChannelId();
                //通过广告位处理
                if (adConfig.getChannelConfigV2().size() > 1) {
                    //多渠道时，广告位只配置了一个渠道才继续判断
                    List<Integer> allChannelId = new ArrayList<>();
                    List<ChannelSlotIdConfigV2> slotIds = adDriftV2.getConfigs().get(adType);
                    for (ChannelSlotIdConfigV2 item : slotIds) {
                        if (!allChannelId.contains(item.getChannelId())) {
                            allChannelId.add(item.getChannelId());
                        }
                    }
                    if (allChannelId.size() == 1) {
                        channelId = allChannelId.get(0);
                    } else {
                        return false;
                    }
                }

                String channel = ADConstant.parseChannel(channelId);
                int exceptionCount = RewardVideoCloseWithoutShowExceptionManager.getExceptionCount(channel);
                return exceptionCount >= adConfig.getLocalVideoLimit();
            }
        }
        return false;
    }

    /**
     * 播放兜底视频,不进行频控判断
     */
    private void playLocalADWithoutCheck(final ADPositionListenerProxy proxy, final int adType, String position, String seq, long statTimeStamp, String scene) {
        // Shares playLocalAD's fallback to code 107 when no guaranteed IAD exists, but has no
        // frequency check.
        proxy.updateNotNeedSwitchChannel();
        IAD ad = getLocalIAD();
        if (ad == null) {
            if (proxy != null) {
                runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        proxy.onAdDidLoad(adType, 0, "", "", 107, ADCode.code2msg(107), null);
                    }
                });
            }
        } else {
            // Always loaded as a reward video with callFrom 0, an empty slot id and null params,
            // whatever adType was requested.
            ad.loadRewardVideo(0, "", null, proxy);
        }
    }

    /**
     * Local fallback with a frequency cap. Once the number of local loads recorded by the config
     * manager reaches the local video limit, it reports the event, fails with -200007 and shows
     * the tip dialog.
     */
    private void playLocalAD(final ADPositionListenerProxy proxy, final int adType, String position, String seq, long statTimeStamp, String scene) {
        proxy.updateNotNeedSwitchChannel();
        IAD ad = getLocalIAD();

        if (ad == null) {
            if (proxy != null) {
                runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        proxy.onAdDidLoad(adType, 0, "", "", 107, ADCode.code2msg(107), null);
                    }
                });
            }
        } else {
            ADConfigV2 adConfigV2 = ADConfigManagerV2.getInstance().getChannelConfig();
            // A missing channel config skips the cap entirely, so the local ad is played.
            if (adConfigV2 != null && ADConfigManagerV2.getInstance().getHasLoadLocalADTimes() >= adConfigV2.getLocalVideoLimit()) {
                //超过频次限制
                Statistics.reportGuaranteedADPlayFrequently("guaranteed",
                        "", adType, 0, seq, position,
                        statTimeStamp, scene);
                runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (proxy != null) {
                            proxy.onAdDidLoad(adType, 0, "", "", -200007, ADCode.code2msg(-200007), null);
                        }
                        TipDialog.showSimpleTip(ADApi.getApi().getMainActivity(),
                                ResourceManager.getString(ADApi.getApi().getMainActivity(), "guaranteed_play_tip_title"),
                                ResourceManager.getString(ADApi.getApi().getMainActivity(), "guaranteed_play_tip_context"),
                                ResourceManager.getString(ADApi.getApi().getMainActivity(), "guaranteed_play_tip_ok"), null);
                    }
                });
            } else {
                // Same reward-video call as in playLocalADWithoutCheck, also used for plain video
                // (2).
                ad.loadRewardVideo(0, "", null, proxy);
            }
        }
    }

    private void runMainThread(Runnable runnable) {
        // Posts to ADApi's main handler; the runnable runs later, not before this returns.
        ADApi.getMainHandler().post(runnable);
    }


    /**
     * 获取预拉广告的SlotId，优先找有缓存的，如果没有缓存，用当前最佳转换的广告位
     *
     * @return 缓存成功的广告与广告位信息，可以为空
     */
    private Pair<IAD, String> getSlotId(int adType, ADConfigV2 adConfig, ADDriftV2 adDrift) {
        // Each missing piece yields the pair <null, "">, which showAD and playCacheAD treat as
        // "ask the select strategy".
        if (adConfig == null || adDrift == null) {
            return Pair.create(null, "");
        }

        Map<Integer, List<ChannelSlotIdConfigV2>> channels = adDrift.getConfigs();
        if (channels == null || channels.size() <= 0) {
            return Pair.create(null, "");
        }

        List<ChannelSlotIdConfigV2> configList = channels.get(adType);
        if (configList == null || configList.size() <= 0) {
            return Pair.create(null, "");
        }

        // Show strategy 1 takes the config order with a cache preference; any other value rotates
        // through the list.
        if (adConfig.getADShowStrategy() == 1) {
            // 按照返回的顺序依次展示
            return getFirstSlotId(adType, configList);
        } else {
            // 轮流展示广告
            String lastChannel = getInstance().lastSelectedSlotId.get(adType);
            return getNextSlotId(adType, configList, lastChannel);
        }
    }


    /**
     * 获取第一个非空有缓存的slotID,或者第一个非空的slotId，
     * 如果都无则返回<null, "">
     */
    private Pair<IAD, String> getFirstSlotId(int adType, List<ChannelSlotIdConfigV2> configList) {
        // A single pass remembers the first usable entry (a registered channel and a non-empty
        // slot id) and the first entry that is cached and has no exposure exception. The cached
        // one wins. Example: [A uncached, B cached] gives B; if none is cached, A.
        if (configList == null) {
            return Pair.create(null, "");
        }
        Pair<IAD, String> lastNoCacheIAD = null;
        Pair<IAD, String> cacheSuccessIAD = null;
        for (ChannelSlotIdConfigV2 config : configList) {
            int channelId = config.getChannelId();
            IAD iad = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(channelId));
            if (iad == null || TextUtils.isEmpty(config.getSlotId())) {
                continue;
            }
            if (lastNoCacheIAD == null) {
                lastNoCacheIAD = Pair.create(iad, config.getSlotId());
            }
            if (cacheSuccessIAD == null) {
                boolean hasCacheSuccess = iad.hasCacheSuccess(config.getSlotId(), adType);
                // The exposure-exception lookup only runs for cached slots, because a slot without
                // a cache cannot be preferred anyway.
                boolean hasSlotIdReachedError = hasCacheSuccess && IADSelectStrategy.getInstance().hasSlotIdExposureException(iad.getSDKChannel(), adType, config.getSlotId());
                if (hasCacheSuccess && !hasSlotIdReachedError) {
                    cacheSuccessIAD = Pair.create(iad, config.getSlotId());
                }
            }
        }

        if (cacheSuccessIAD != null) {
            return cacheSuccessIAD;
        } else if (lastNoCacheIAD != null) {
            return lastNoCacheIAD;
        } else {
            return Pair.create(null, "");
        }
    }


    /**
     * 轮流展示流程
     * 从上次展示的代码位的下一个开始，找到列表末尾为止第一个有缓存的代码位；
     * 没有有缓存的，就用上次展示的下一个代码位
     *
     * @param lastChannel 上次展示的代码位
     * @return 应该加载的渠道与代码位，可以为 <null, "">
     */
    private Pair<IAD, String> getNextSlotId(int adType, List<ChannelSlotIdConfigV2> configList, String lastChannel) {
        // lastChannel holds the slot id stored in lastSelectedSlotId; the loop finds its first
        // occurrence in the list.
        if (configList != null) {
            if (TextUtils.isEmpty(lastChannel)) {
                //第一次加载，从头开始找
                return getFirstSlotId(adType, configList);
            } else {
                int startPosition = -1;
                for (int index = 0; index < configList.size(); index++) {
                    ChannelSlotIdConfigV2 config = configList.get(index);
                    if (config.getSlotId().equals(lastChannel) && startPosition == -1) {
                        //上次展示的地方可能有重复value
                        startPosition = index;
                        break;
                    }
                }

                //从上次展示位置的下一个开始找，没找到上次的位置就从头开始
                if (startPosition >= 0 && startPosition < configList.size()) {
                    // Moves one past the last slot and wraps to the start. Example: 3 entries and
                    // last at index 2 give (2+1)%3 = 0; last at index 1 gives 2.
                    startPosition = (startPosition + 1) % (configList.size());
                } else {
                    // A last slot that is no longer in the list restarts the rotation at index 0.
                    startPosition = 0;
                }

                int cacheSlotIndex = -1;
                // The cache search runs from the start index to the end of the list and does not
                // wrap. Example: 3 entries starting at 2 check only index 2; a cached slot at
                // index 0 is not found.
                for (int index = startPosition; index < configList.size(); index++) {
                    ChannelSlotIdConfigV2 iter = configList.get(index);
                    IAD iad = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(iter.getChannelId()));
                    if (iad == null || TextUtils.isEmpty(iter.getSlotId())) {
                        continue;
                    }
                    boolean hasCacheSuccess = iad.hasCacheSuccess(iter.getSlotId(), adType);
                    boolean hasSlotIdReachedError = hasCacheSuccess && IADSelectStrategy.getInstance().hasSlotIdExposureException(iad.getSDKChannel(), adType, iter.getSlotId());
                    if (hasCacheSuccess && !hasSlotIdReachedError) {
                        cacheSlotIndex = index;
                        break;
                    }
                }

                //没有缓存的用起始位置的代码位
                if (cacheSlotIndex != -1) {
                    startPosition = cacheSlotIndex;
                }

                ChannelSlotIdConfigV2 nextConfig = configList.get(startPosition);
                IAD iad = ADApi.getApi().getAllChannelImpl().get(ADConstant.parseChannel(nextConfig.getChannelId()));
                if (iad != null && !TextUtils.isEmpty(nextConfig.getSlotId())) {
                    return Pair.create(iad, nextConfig.getSlotId());
                } else {
                    return Pair.create(null, "");
                }
            }
        } else {
            return Pair.create(null, "");
        }
    }

    /**
     * 加载广告
     *
     * @param iad  广告平台
     * @param cell 广告
     */
    public static void loadADByIAD(final IAD iad, final ADCell cell) {
        Log.d("xsplash", "loadADByIAD:" + cell.channel);
        // Returns silently on null input, so the listener gets no callback in that case.
        if (iad == null || cell == null) {
            return;
        }
        final int type = cell.type;
        final String slotId = cell.slotId;
        // Initialisation is attempted synchronously on the calling thread and then checked again;
        // if the channel is still not initialised, the load fails with -200005.
        if (!iad.isInit()) {
            Map<String, Param> initADParams = ADConfigManagerV2.getInstance().getNeedInitADParam();
            if (initADParams != null && initADParams.size() > 0) {
                ADConfigManagerV2.getInstance().initADs(initADParams);
            }
        }

        if (!iad.isInit()) {
            if (cell.listener != null) {
                cell.listener.onAdDidLoad(cell.type, cell.callFrom, cell.channel,
                        cell.channel, -200005, ADCode.code2msg(-200005),
                        null);
            }
        } else {
            ADApi.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // loadAd reports whether the channel handles the generic call. If it does not,
                    // dispatch goes by type: 0 banner, 1 interstitial, 2 video, 3 reward video;
                    // any other type gets code 102.
                    boolean isSupport = iad.loadAd(cell.slotId, type, cell);
                    if (!isSupport) {
                        //如果不支持，就调用原生的type方法
                        if (type == 0) {
                            iad.loadBanner(cell.callFrom, slotId, cell.params, cell.listener);
                        } else if (2 == type) {
                            // The listener is cast to the type-specific interface, so a cell of
                            // type 2 or 3 must carry an OnADVideoListener or OnADRewardListener
                            // respectively.
                            iad.loadVideo(cell.callFrom, slotId, cell.params, (OnADVideoListener) cell.listener);
                        } else if (3 == type) {
                            iad.loadRewardVideo(cell.callFrom, slotId, cell.params, (OnADRewardListener) cell.listener);
                        } else if (1 == type) {
                            iad.loadInterstitial(cell.callFrom, slotId, cell.params, cell.listener);
                        } else {
                            //不支持的广告类型
                            if (cell.listener != null) {
                                cell.listener.onAdDidLoad(type, cell.callFrom, "", slotId, 102, "can not fount ad type", null);
                            }
                        }
                    }
                }
            });
        }
    }


}
