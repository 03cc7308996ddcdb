/*
 * Shared preload engine that each ad type subclass specializes through getADType, which picks the
 * id getter and is passed to the load strategy and cache checks. Callers register ids per channel
 * in mCustomPreloadParams, used for counting and retry checks, and an ordered id list per position
 * in mOrderPreloadParams, which preloadAD loads from. Both fills are posted to the main handler.
 * preloadAD checks context, network and channel implementations, then links each position's
 * loadable ids into a chain of ADPreloadTask objects and starts the head. checkNeedRetryPreload
 * reruns preloadAD every 5 s while some registered slot is neither loading nor cached, at most
 * twice in a row.
 */
package com.kwai.allin.ad.preload;

import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.NetworkUtil;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.kwai.allin.ad.newapi.ADApiV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseADPreloadManager {

    protected static final String TAG = "BaseADPreloadManager";
    /**
     * Retries made by mRetryPreloadRunnable since the last check that found nothing to load;
     * capped by TRY_PRELOAD_AGAIN_TIMES.
     */
    private int mTryPreloadTimes = 0;

    private static final int TRY_PRELOAD_AGAIN_TIMES = 2;
    /**
     * Delay in milliseconds between a checkNeedRetryPreload call and the retry check it schedules.
     */
    private static final int CHECK_RETRY_PRELOAD_INTERVAL = 5 * 1000;

    /**
     * Channel names in priority order; cache counting and the retry check walk only the channels
     * listed here, so an implementation for an unlisted channel is ignored by them.
     */
    protected List<String> mPreChannelOrder = new ArrayList<>();

    /**
     * Channel name to registered params, filled by addPreloadParam with at most one param per
     * type-specific id in each channel.
     */
    protected Map<String, List<Param>> mCustomPreloadParams = new HashMap<>();

    /**
     * Shared list exposed by getSuccessCachedADs; it changes only when getCacheSuccessVideoSize
     * runs.
     */
    protected List<IAD> mSuccessCachedADs = new ArrayList<>();

    /**
     * Default order, kept until initPreload supplies a non-empty list.
     */
    public BaseADPreloadManager() {
        mPreChannelOrder.add("bytedance");
        mPreChannelOrder.add("gdt");
        mPreChannelOrder.add("kwai");
    }


    /**
     * The swap is posted so it runs in order with the posted param fills; a null or empty list
     * keeps the current order.
     */
    public void initPreload(final List<String> channels) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (channels != null && channels.size() > 0) {
                    mPreChannelOrder.clear();
                    mPreChannelOrder.addAll(channels);
                }
            }
        });

    }


    public List<String> getPreChannelOrder() {
        return mPreChannelOrder;
    }


    /**
     * Looks the channel up in a copy of the implementation map; returns null for a null param, an
     * empty channel, or a channel with no implementation.
     */
    public IAD getParamAdChannel(Param param) {
        IAD ad = null;
        if (param != null && !TextUtils.isEmpty(param.getChannel())) {
            Map<String, IAD> mImpl = new HashMap<>(ADApi.getApi().getAllChannelImpl());
            ad = mImpl.get(param.getChannel());
        }
        return ad;
    }


    /**
     * Position to params in the order they should be tried; preloadAD starts one chain per key.
     */
    protected Map<String, List<Param>> mOrderPreloadParams = new HashMap<>();

    public Map<String, List<Param>> getOrderPreloadParams() {
        return mOrderPreloadParams;
    }



    /**
     * Runs on the main handler. A param is skipped if its channel is empty, if that channel
     * already holds one with the same type-specific id, or if its slot id is empty. Each accepted
     * param is stored before the next one is checked, so duplicates inside one list are dropped
     * too. For banners, ids "a1" then "A1" in one channel: the second is skipped.
     */
    public void addPreloadParam(final List<Param> paramList) {
        //先添加到总的列表存起来
        if (paramList != null && paramList.size() > 0) {
            ADApi.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (Param param : paramList
                    ) {
                        if (TextUtils.isEmpty(param.getChannel())) {
                            continue;
                        }

                        if (hasContainerParam(param)) {
                            continue;
                        }
                        String slotId = getSlotId(param);
                        if (!TextUtils.isEmpty(slotId)) {
                            List<Param> paramsByChannel;
                            if (!mCustomPreloadParams.containsKey(param.getChannel())) {
                                paramsByChannel = new ArrayList<>();
                            } else {
                                paramsByChannel = mCustomPreloadParams.get(param.getChannel());
                            }
                            paramsByChannel.add(param);
                            mCustomPreloadParams.put(param.getChannel(), paramsByChannel);
                            String msg = "addPreloadParam 渠道:" + param.getChannel() + " " + getSlotId(param);
                            log(msg, "");
                        }
                    }

                }
            });
        }
    }



    /**
     * Unlike addPreloadParam there is no duplicate check. The clear runs at once on the caller's
     * thread while the fill is posted, so after the handler runs the map normally holds only this
     * position. A null or empty list, or an empty position, leaves the map untouched.
     */
    public void setOrderPreloadParam(final String position, final List<Param> paramList) {
        //按广告位存起来
        if (paramList != null && paramList.size() > 0 && !TextUtils.isEmpty(position)) {
            mOrderPreloadParams.clear();
            ADApi.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (Param param : paramList
                    ) {
                        if (TextUtils.isEmpty(param.getChannel())) {
                            continue;
                        }

                        String slotId = getSlotId(param);
                        if (!TextUtils.isEmpty(slotId)) {
                            List<Param> paramsByChannel;
                            if (!mOrderPreloadParams.containsKey(position)) {
                                paramsByChannel = new ArrayList<>();
                            } else {
                                paramsByChannel = mOrderPreloadParams.get(position);
                            }
                            paramsByChannel.add(param);
                            mOrderPreloadParams.put(position, paramsByChannel);
                            String msg = "setOrderPreloadParam 渠道:" + param.getChannel() + " " + getSlotId(param);
                            log(msg, "");
                        }
                    }

                }
            });
        }
    }


    /**
     * True when the channel already holds a param with a matching id for the current type. Ids
     * compare ignoring case for types 0 to 3 but exactly for splash (4), and any other type never
     * counts as a duplicate.
     */
    private boolean hasContainerParam(Param param) {
        boolean hasContainerParam = false;
        if (param != null && mCustomPreloadParams.containsKey(param.getChannel())) {
            List<Param> mParams = mCustomPreloadParams.get(param.getChannel());
            if (mParams != null && mParams.size() > 0) {
                for (Param origin : mParams
                ) {
                    boolean duplicate = false;
                    switch (getADType()) {
                        case 0:
                            if (param.getBannerId() != null && param.getBannerId().equalsIgnoreCase(origin.getBannerId())) {
                                duplicate = true;
                            }
                            break;
                        case 1:
                            if (param.getInteractId() != null && param.getInteractId().equalsIgnoreCase(origin.getInteractId())) {
                                duplicate = true;
                            }
                            break;
                        case 2:
                            if (param.getVideoId() != null && param.getVideoId().equalsIgnoreCase(origin.getVideoId())) {
                                duplicate = true;
                            }
                            break;
                        case 3:
                            if (param.getRewardVideoId() != null && param.getRewardVideoId().equalsIgnoreCase(origin.getRewardVideoId())) {
                                duplicate = true;
                            }
                            break;
                        case 4:
                            if (param.getSplashId() != null && param.getSplashId().equals(origin.getSplashId())) {
                                duplicate = true;
                            }
                            break;
                        default:
                    }
                    if (duplicate) {
                        hasContainerParam = true;
                        break;
                    }
                }
            }
        }
        return hasContainerParam;
    }


    /**
     * Nothing is loaded unless a context, a network connection and at least one channel
     * implementation exist; each cancel is only logged.
     */
    public void preloadAD(String msg) {

        log(" preload start ", msg);

        if (ADApi.getApi().getContext() == null) {
            log("preload cancel, context is null ", msg);
            return;
        }

        if (!NetworkUtil.hasNetwork(ADApi.getApi().getContext())) {
            log("preload cancel, network is not available", msg);
            return;
        }

        if (ADApi.getApi().getAllChannelImpl() == null || ADApi.getApi().getAllChannelImpl().isEmpty()) {
            log("preload cancel, channel impl is empty", msg);
            return;
        }
        //每个广告位各自按顺序链式预加载

        Map<String, List<Param>> orderPreloadParams = getOrderPreloadParams();
        // Each position gets its own independent chain, started in map iteration order.
        for (String key : orderPreloadParams.keySet()
        ) {
            preLoadADStrategy(orderPreloadParams.get(key), key, msg);
        }

    }

    /**
     * Params with no channel implementation, or whose id the load strategy rejects, are skipped,
     * so index counts only accepted tasks. Example: for [p0 without implementation, p1, p2] the
     * tasks are p1 with index 0 and p2 with index 1. p1 is linked to p2, and only p1 is started
     * here.
     */
    private void preLoadADStrategy(List<Param> params,String position ,String msg) {
       if(null == params || params.isEmpty()){
           log(TAG,"preLoadADStrategy: adType"+getADType()+"params is empty");
           return;
       }
        int index = 0;
        ADPreloadTask headTask = null;
        ADPreloadTask prevTask = null;
        for (Param param : params) {
            IAD ad = getParamAdChannel(param);
            if (ad == null) {
               continue;
            }

            String slotId = getADSlotId(param);
            if(!adCanPreloading(ad,slotId)){
                continue;
            }

            ADPreloadTask adPreloadTask = new ADPreloadTask(ad, slotId, msg,getADType(),index,position);
            if (headTask == null) {
                headTask = adPreloadTask;
            }

            if (prevTask != null) {
                prevTask.setTaskLink(adPreloadTask);
            }
            prevTask = adPreloadTask;
            index ++;
        }

        // Later tasks are reached only through the links set above; nothing starts if every param
        // was skipped.
        if(headTask != null){
            headTask.preloadAD();
        }
    }

    /**
     * Picks the id getter by type; an unknown type returns an empty string, which adCanPreloading
     * rejects.
     */
    private String getADSlotId(Param param) {
        String slotId = "";
        switch (getADType()) {
            case 0:
                slotId = param.getBannerId();
                break;
            case 1:
                slotId = param.getInteractId();
                break;
            case 2:
                slotId = param.getVideoId();
                break;
            case 3:
                slotId = param.getRewardVideoId();
                break;
            case 4:
                slotId = param.getSplashId();
                break;
        }
        return slotId;
    }


    /**
     * Counts registered slots that are loading or already cached, across listed channels that have
     * an implementation. Example: gdt with one loading and one cached slot, plus kwai with one
     * idle slot, gives 2. A throwable is logged and the count reached so far is returned.
     */
    public int getCacheVideoSize() {

        int cacheSize = 0;
        try {
            Map<String, IAD> adMap = ADApi.getApi().getAllChannelImpl();
            if (adMap == null || adMap.size() <= 0) {
                cacheSize = 0;
            } else {
                Map<String, IAD> mImpl = new HashMap<>(adMap);
                for (String s : getPreChannelOrder()) {
                    if (mImpl.containsKey(s) && mImpl.get(s) != null) {
                        IAD ad = mImpl.get(s);
                        List<Param> params = getADParams(s);
                        if (params != null) {
                            for (Param param : params
                            ) {
                                String slotId = getSlotId(param);
                                if (!TextUtils.isEmpty(slotId) && isLoadingOrLoadingSuccess(ad, slotId)) {
                                    cacheSize++;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return cacheSize;
    }

    /**
     * Like getCacheVideoSize, but counts cached slots only. mSuccessCachedADs is refilled with
     * every hit, once per slot.
     */
    public int getCacheSuccessVideoSize() {
        int cacheSize = 0;
        // Cleared before the try, so after a throwable the list holds only the hits found before
        // it.
        mSuccessCachedADs.clear();
        try {
            Map<String, IAD> adMap = ADApi.getApi().getAllChannelImpl();
            if (adMap == null || adMap.size() <= 0) {
                cacheSize = 0;
            } else {
                Map<String, IAD> mImpl = new HashMap<>(adMap);
                for (String s : getPreChannelOrder()) {
                    if (mImpl.containsKey(s) && mImpl.get(s) != null) {
                        IAD ad = mImpl.get(s);
                        List<Param> params = getADParams(s);
                        if (params != null) {
                            for (Param param : params
                            ) {
                                String slotId = getSlotId(param);
                                if (!TextUtils.isEmpty(slotId) && ad.hasCacheSuccess(slotId, getADType())) {

                                    Log.i("ADPreloadManager", "cached ad :" + ad.getSDKChannel());
                                    mSuccessCachedADs.add(ad);
                                    cacheSize++;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cacheSize;
    }


    /**
     * True once any channel holds a registered param.
     */
    protected boolean hasADParams() {
        return !mCustomPreloadParams.isEmpty();
    }


    /**
     * Returns null for an empty channel or when nothing is registered at all. Returns an empty
     * list when only other channels have params. Otherwise returns a new list of this channel's
     * params, so callers can't change the stored list through it.
     */
    protected List<Param> getADParams(String channel) {
        List<Param> params = null;
        if (!TextUtils.isEmpty(channel) && hasADParams()) {
            params = new ArrayList<>();

            if (!mCustomPreloadParams.isEmpty() && mCustomPreloadParams.get(channel) != null) {
                List<Param> customParam = mCustomPreloadParams.get(channel);
                if (customParam != null) {
                    for (Param param : customParam) {
                        params.add(param);
                    }
                }
            }
        }
        return params;
    }


    /**
     * 返回需要预加载的渠道广告列表
     */
    protected List<IAD> getNeedPreloadADs(String msg) {
        // Returns an empty list, never null, on either cancel, so callers can read size directly.
        if (!hasADParams()) {
            log("preload cancel,params is empty", msg);
            return new ArrayList<>();
        }

        if (ADApi.getApi().getAllChannelImpl() == null || ADApi.getApi().getAllChannelImpl().isEmpty()) {
            log("preload cancel, channel impl is empty", msg);
            return new ArrayList<>();
        }

        // 根据渠道顺序 及 参数列表 创建需要预加载的广告列表
        List<String> tempChannelOrder = new ArrayList<>(mPreChannelOrder);
        log("渠道列表为:" + tempChannelOrder, msg);
        Map<String, IAD> mImpl = new HashMap<>(ADApi.getApi().getAllChannelImpl());
        List<IAD> needPreloadADs = new ArrayList<>();

        // A set, so a channel with several idle slots is returned once, and the result order
        // follows the set, not mPreChannelOrder.
        Set<IAD> tempPreloadSet = new HashSet<>();

        for (String channel :
                tempChannelOrder) {
            IAD ad = mImpl.get(channel);
            if (ad == null) {
                continue;
            }
            List<Param> paramsByChannel = getADParams(channel);
            if (paramsByChannel == null || paramsByChannel.size() <= 0) {
                log(" 渠道 " + ad.getSDKChannel() + " 预加失败,无广告id", msg);
                continue;
            }
            log("渠道中已经有的参数数量:" + paramsByChannel.size(), msg);
            for (Param param : paramsByChannel) {
                String slotId = getSlotId(param);
                if (!TextUtils.isEmpty(slotId)) {
                    if (!adCanPreloading(ad,slotId)) {
                        log("渠道 " + ad.getSDKChannel() + " 广告id：" + slotId + " 已经在preload中 ", msg);
                        continue;
                    }

                    // A slot needs a load only if the strategy allows it and it is neither loading
                    // nor cached.
                    if (!isLoadingOrLoadingSuccess(ad, slotId)) {
                        log("渠道 " + ad.getSDKChannel() + " 广告id：" + slotId + " 需要被加载 ", msg);
                        tempPreloadSet.add(ad);
                    }
                }
            }
        }
        needPreloadADs.addAll(tempPreloadSet);
        return needPreloadADs;
    }

    /**
     * Empty for a null param; otherwise the param itself supplies the id for the current type.
     */
    private String getSlotId(Param param) {
        return param == null ? "" : param.getSlotId(getADType());
    }


    protected void log(String msg, String stack) {
        Log.v(TAG, " adType:" + getADType() + " msg " + msg + " from:" + stack);
    }

    /**
     * Removing before posting keeps a single pending check and restarts its 5 s delay on every
     * call.
     */
    protected void checkNeedRetryPreload() {
        ADApi.getMainHandler().removeCallbacks(mRetryPreloadRunnable);
        ADApi.getMainHandler().postDelayed(mRetryPreloadRunnable, CHECK_RETRY_PRELOAD_INTERVAL);
    }

    protected Runnable mRetryPreloadRunnable = new Runnable() {
        @Override
        public void run() {
            String msg = "retry preload";
            List<IAD> needPreloadADs = getNeedPreloadADs(msg);
            // Trace: while slots are still missing, the first two checks call preloadAD and raise
            // the count to 2. Later checks only log, until one finds nothing to load and resets
            // the count to 0. The check reads mCustomPreloadParams, while preloadAD loads from
            // mOrderPreloadParams.
            if (needPreloadADs.size() > 0 && mTryPreloadTimes < TRY_PRELOAD_AGAIN_TIMES) {
                log(" 库存不足,开始preload重试 ", msg);
                preloadAD(msg);
                mTryPreloadTimes++;
            } else if (needPreloadADs == null || needPreloadADs.size() == 0) {
                mTryPreloadTimes = 0;
                log(" 库存足,不需要preload ", msg);
            } else {
                log(" 库存不足,但是重试次数为: " + mTryPreloadTimes + "  超过2 取消preload", msg);
            }
        }
    };

    /**
     * 0 banner, 1 interaction, 2 video, 3 reward video, 4 splash, matching the id getters in the
     * switches.
     */
    public abstract int getADType();

    /**
     * Event hooks; each subclass decides whether and when an event triggers preloadAD.
     */
    public abstract void onInitSuccess();

    public abstract void onNetWorkConnect();

    public abstract void onForeground();

    public abstract void onADShowComplete();

    public abstract void onADShow();

    public abstract void onADLoadError();

    protected void loadADByIAD(IAD ad, ADCell cell) {
        ADApiV2.getInstance().loadADByIAD(ad, cell);
    }



    /**
     * False for a null ad or an empty slot id; otherwise the load strategy decides, given the
     * fixed argument 3 and the current type.
     */
    public boolean adCanPreloading(IAD ad, String slotId) {
        if (ad == null || TextUtils.isEmpty(slotId)) {
            return false;
        }
        return ADLoadStrategy.getInstance().canLoadAD(ad, 3, slotId, getADType());
    }

    public List<IAD> getSuccessCachedADs() {
        return mSuccessCachedADs;
    }

    /**
     * True if the load strategy reports the slot as loading, or if the ad already holds a cached
     * ad for it.
     */
    public boolean isLoadingOrLoadingSuccess(IAD ad, String slotId) {
        return ADLoadStrategy.getInstance().isLoadingIAD(ad, slotId, getADType())
                || ad.hasCacheSuccess(slotId, getADType());
    }
}
