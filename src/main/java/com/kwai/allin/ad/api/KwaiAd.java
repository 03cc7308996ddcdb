/*
 * Adapts the Ks ad SDK to the IAD interface so the ADApi layer can load and show full-screen video
 * ads (type 2) and reward video ads (type 3). Banner (type 0) and interstitial (type 1) loads are
 * answered at once with code 103. The SDK is set up at most once, from initParam when LifeUtil
 * already has an app context or else from initWithActivity, and its load manager is kept in mAd. A
 * load parses the slot id into a numeric scene id, marks the slot as loading in ADLoadStrategy and
 * puts a null placeholder into mVideoMap or mRewardMap; the SDK callback then stores a holder or
 * removes the entry, and gives the listener an ADHandler whose showImpl calls the matching show
 * method. A show takes the holder out of its map, so a loaded ad can be shown at most once, and
 * hasCacheSuccess reads the same maps to tell whether a loaded ad is waiting.
 */
package com.kwai.allin.ad.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Pair;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.impl.kwai.HolderRewardVideo;
import com.kwai.allin.ad.impl.kwai.HolderVideo;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KwaiAd implements IAD {
    /**
     * Channel tag passed as the channel name in every listener callback, statistics report and log
     * line of this class.
     */
    private static final String CHANNEL = "kwai";
    /**
     * Load manager from the SDK; it stays null until KsAdSDK.init has run in initChannel.
     * initChannel uses a non-null value to skip a second init, and unInit treats null as "not
     * initialised".
     */
    private KsLoadManager mAd;
    private boolean mShowNotification;
    private Param mParam;
    private String mAppId;
    /**
     * Slot id to loaded reward holder. A key mapped to null is a load in flight: loadRewardVideo
     * then treats the slot as not cached, and the any-slot branch of hasCacheSuccessRewardVideoAD
     * skips it.
     */
    private HashMap<String, HolderRewardVideo> mRewardMap = new HashMap<>();
    /**
     * Slot id to loaded full-screen video holder, with the same null-placeholder rule as
     * mRewardMap.
     */
    private HashMap<String, HolderVideo> mVideoMap = new HashMap<>();

    public KwaiAd() {
    }

    /**
     * Does nothing; SDK setup waits for initParam or initWithActivity.
     */
    @Override
    public void onAppCreate(Context context) {

    }

    @Override
    public void initParam(Param param) {
        // The app id and notification flag are copied into fields because initChannel reads them
        // from there. With a null param nothing is copied, mParam stays null and isInit reports
        // false. Without an app context from LifeUtil, setup waits for initWithActivity.
        mParam = param;
        if (mParam != null) {
            mAppId = mParam.getAppId();
            mShowNotification = mParam.getShowNotification();
            if (LifeUtil.getInstance().getAppContext() != null) {
                initChannel(LifeUtil.getInstance().getAppContext());
            }
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        initChannel(activity);
    }

    /**
     * Sets up the SDK from any context. It returns without work on a null context, when mAd is
     * already set, or when mAd is null and the app id is empty. In the last case a later call with
     * an app id can still finish the setup.
     */
    public void initChannel(Context context) {
        if (context != null) {
            if (mAd != null) {
                Log.d(CHANNEL, CHANNEL + " is init");
                return;
            }
            // The app name is the application label; when the label is empty, the class name from
            // the application info is used instead.
            String appName = "";
            if (context.getApplicationInfo() != null && context.getPackageManager() != null) {
                appName =
                        context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            }

            if (TextUtils.isEmpty(appName) && context.getApplicationContext() != null &&
                    context.getApplicationContext().getApplicationInfo() != null) {
                appName = context.getApplicationContext().getApplicationInfo().className;
            }
            // Checked after the app name lookup. With no app id, mAd stays null, so unInit stays
            // true and later loads report code 101 "un init".
            if (TextUtils.isEmpty(mAppId)) {
                Log.d(CHANNEL, "APP_ID is null");
                return;
            }
            SdkConfig config;
            // The debug flag follows ADApi's debug setting.
            config = new SdkConfig.Builder()
                    .appId(mAppId)
                    .appName(appName)
                    .showNotification(mShowNotification)
                    .debug(ADApi.getApi().getDebug())
                    .build();
            // The SDK always gets the application context, even when an Activity was passed in.
            KsAdSDK.init(context.getApplicationContext(), config);
            // mAd is set only after init has returned, and it is the guard that stops a repeated
            // init, so this must stay the last step.
            mAd = KsAdSDK.getLoadManager();
            Log.d(CHANNEL, "init finish");
        }
    }

    @Override
    public String getSDKVersion() {
        return KsAdSDK.getSDKVersion();
    }

    @Override
    public String getSDKChannel() {
        return CHANNEL;
    }

    /**
     * True only when a Param and a non-empty app id are stored and unInit finds the SDK usable.
     */
    @Override
    public boolean isInit() {
        if (mParam == null || TextUtils.isEmpty(mAppId)) {
            return false;
        } else {
            return !unInit();
        }
    }

    /**
     * Banner ads are not served here: the listener gets ad type 0, code 103, "un support" and no
     * handler.
     */
    @Override
    public void loadBanner(int adSource, String slotId, Map<String, Object> params, OnADListener onADListener) {
        if (onADListener != null) {
            onADListener.onAdDidLoad(0, adSource, CHANNEL, slotId, 103, "un support", null);
        }
    }

    @Override
    public boolean showBannerAd(String slotId, Activity callContext) {
        return false;
    }

    @Override
    public void loadInterstitial(int adSource, String slotId, Map<String, Object> params, OnADListener onADListener) {
        if (onADListener != null) {
            onADListener.onAdDidLoad(1, adSource, CHANNEL, slotId, 103, "un support", null);
        }
    }

    @Override
    public boolean showInterstitialAd(String slotId, Activity callContext) {
        return false;
    }

    @Override
    public synchronized void loadVideo(int adSource, String slotId, Map<String, Object> params, OnADVideoListener listener) {
        // Runs before any check, so loads that are rejected later are still counted. A null
        // listener is reported as "" for the string fields and 0 for the timestamp.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 2, adSource, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
        if (TextUtils.isEmpty(slotId)) {
            // Relies on initParam having stored a Param.
            slotId = mParam.getVideoId();
        }
        // The slot id must parse as a long because it becomes the KsScene id. "12345" gives 12345.
        // "abc", an empty id or a null id throws, id stays -1 and the listener gets code 102. The
        // literal id "-1" is rejected the same way.
        long id = -1L;
        try {
            id = Long.parseLong(slotId);
        } catch (Exception ignore) {

        }
        if (id == -1) {
            if (listener != null) {
                listener.onAdDidLoad(2, adSource, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        // Built before the cache check because the cached path and the load callback both hand it
        // to the listener. showImpl copies "scene" and "skip_video" from the show params into the
        // holder found under the handler's mSlotId, then shows the ad. Boolean.valueOf makes only
        // "true" (any case) turn on the skip.
        ADHandler handler = new ADHandler(slotId, CHANNEL, adSource, 2, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity callContext, Map<String, String> params) {
                HolderVideo temp = mVideoMap.get(mSlotId);
                if (temp != null && params != null) {
                    if (params.containsKey("scene")) {
                        temp.setScene(params.get("scene"));
                    }
                    if (params.containsKey("skip_video")) {
                        temp.setSikpThird(Boolean.valueOf(params.get("skip_video")));
                    }
                }
                showVideoAd(mSlotId, callContext);
            }
        };
        // A non-null holder means a loaded ad that has not yet been shown, so success and the
        // handler are returned with no new SDK request, and the result is reported with the cached
        // flag true. With adSource 3 the holder keeps its listener; any other source replaces it
        // through updateListener.
        HolderVideo temp = mVideoMap.get(slotId);
        if (temp != null) {
            if (adSource != 3) {
                temp.updateListener(adSource, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(2, adSource, CHANNEL, temp.getSlotId(), 0, "success", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 2, adSource, true, listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            return;
        } else {
            // No holder, or only a placeholder: ADLoadStrategy decides. A refusal reports code
            // 106. Otherwise the slot is marked as loading, and each later exit path removes that
            // mark.
            if (!ADLoadStrategy.getInstance().canLoadAD(this, adSource, slotId, 2)) {
                Log.d(CHANNEL, "reward is loading");
                if (listener != null) {
                    listener.onAdDidLoad(2, adSource, CHANNEL, slotId, 106, " please not repeat load", null);
                }
                return;
            } else {
                ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 2);
            }
        }
        ADApi.getApi().requestImei();
        // The placeholder blocks nothing by itself. The loading mark in ADLoadStrategy is what
        // stops repeat loads.
        mVideoMap.put(slotId, null);

        // One ad per request; only the first entry of the result list is used in any case.
        KsScene scene = new KsScene.Builder(id).adNum(1).build();
        // slotId may have been reassigned above, so it is not effectively final. This copy is what
        // the anonymous SDK listener captures.
        String finalSlotId = slotId;
        Map<String, String> map = new HashMap<>();
        map.put("ad_product", getSDKChannel());
        map.put("ad_slot", slotId);
        map.put("ad_type", "2");
        map.put("ad_source", adSource + "");
        // The load-start event carries product, slot, ad type and source; the reward variant adds
        // seq.
        Log.report("allin_sdk_ad_load_start", map);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, 2, adSource, listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
        // Checked after the start reports so the attempt is recorded. The placeholder and the
        // loading mark are undone so a later load can retry.
        if (unInit()) {
            if (listener != null) {
                listener.onAdDidLoad(2, adSource, CHANNEL, finalSlotId, 101, "un init", null);
            }
            mVideoMap.remove(finalSlotId);
            ADLoadStrategy.getInstance().removeLoadingSlotId(this, finalSlotId, 2);
            return;
        }
        // Asynchronous. Exactly one of the two callbacks below ends the load, and both clear the
        // loading mark.
        mAd.loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    // The message is the SDK code and message joined by "-", so SDK code 40001
                    // with message "x" gives "40001-x". That text starts with the prefix
                    // convertSDKErrorCode looks for.
                    listener.onAdDidLoad(2, adSource, CHANNEL, finalSlotId, 101, i + "-" + s, null);
                }
                mVideoMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(KwaiAd.this, finalSlotId, 2);
                Log.d(CHANNEL, String.format("reward load error:id=%1$s,code=%2$d,msg=%3$s", finalSlotId, i, s));
                Statistics.reportFailureFromChannelToAllin(getSDKChannel(), finalSlotId, 2, adSource,
                        listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            }

            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
                // Cleared first, so a retry is accepted whatever the outcome.
                ADLoadStrategy.getInstance().removeLoadingSlotId(KwaiAd.this, finalSlotId, 2);
                int resultCode = 0;
                String resultMsg = "success";
                ADHandler listenerTemp = handler;

                // On success, the first ad is wrapped with the requesting listener, its source and
                // a loaded flag, and it replaces the placeholder. An empty or null list removes
                // the placeholder and reports 101 "size is null" with no handler.
                if (list != null && list.size() > 0) {
                    HolderVideo temp = new HolderVideo(finalSlotId, list.get(0), listener);
                    temp.setCallFrom(adSource);
                    temp.setLoadSuccess(true);
                    mVideoMap.put(finalSlotId, temp);
                    Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 2, adSource,
                            listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                    Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 2, adSource, false, listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                } else {
                    mVideoMap.remove(finalSlotId);
                    listenerTemp = null;
                    resultCode = 101;
                    resultMsg = "size is null";
                }
                if (listener != null) {
                    // The listener gets the handler only on success; on failure listenerTemp is
                    // null.
                    listener.onAdDidLoad(2, adSource, CHANNEL, finalSlotId, resultCode, resultMsg, listenerTemp);
                }
                Log.d(CHANNEL, String.format("reward load result:id=%1$s,code=%2$d,msg=%3$s", finalSlotId, resultCode, resultMsg));
            }
        });

    }

    @Override
    public boolean showVideoAd(String slotId, Activity callContext) {
        HolderVideo temp = mVideoMap.get(slotId);
        // Removed before any check, so a failed show also discards the ad and the caller must load
        // again.
        mVideoMap.remove(slotId);
        if (temp != null) {
            KsFullScreenVideoAd holderVideoRealAd = temp.getTemp();
            // The source and listener come from the holder, that is, from the load or from the
            // latest updateListener, not from the caller of show.
            int from = temp.getCallFrom();
            OnADVideoListener listener = temp.getOnADListener();
            int code;
            String msg;
            // Checks run in this order: no ad, ad not enabled, activity missing or finishing, SDK
            // not initialised. Each one reports completion code 101 with its own message; the last
            // two also report a close.
            if (holderVideoRealAd == null) {
                code = 101;
                msg = "video is null";
                if (listener != null) {
                    listener.onAdDidCompletion(slotId, 2, from, CHANNEL, code, msg);
                }
                Log.d("video", "call show: " + msg);
                return false;
            }
            Log.d("video", "call show:" + holderVideoRealAd.getECPM() + " / " + holderVideoRealAd.isAdEnable());
            if (!holderVideoRealAd.isAdEnable()) {
                code = 101;
                msg = "video is invalid ";
                if (listener != null) {
                    listener.onAdDidCompletion(slotId, 2, from, CHANNEL, code, msg);
                }
                return false;
            }
            if (callContext == null || callContext.isFinishing()) {
                code = 101;
                msg = "video show fail ";
                listener.onAdDidCompletion(slotId, 2, from, CHANNEL, code, msg);
                listener.onAdDidClose(2, from, CHANNEL, slotId);
                return false;
            }
            if (unInit()) {
                code = 101;
                msg = "kwai sdk is not init ";
                listener.onAdDidCompletion(slotId, 2, from, CHANNEL, code, msg);
                listener.onAdDidClose(2, from, CHANNEL, slotId);
                return false;
            }
            // isComplete starts true and is cleared by a play error. isCallComplete allows at most
            // one completion. For example, an error followed by play end reports 101 once, and the
            // end then sends nothing.
            holderVideoRealAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                private boolean isComplete = true;
                private boolean isCallComplete = false;

                @Override
                public void onAdClicked() {
                    listener.onAdDidClick(2, from, CHANNEL, slotId);
                }

                @Override
                public void onPageDismiss() {
                    listener.onAdDidClose(2, from, CHANNEL, slotId);
                }

                @Override
                public void onVideoPlayError(int i, int i1) {
                    Log.d(CHANNEL, "onVideoPlayError call error isCallComplete:" + isCallComplete + " isComplete:" + isComplete);
                    isComplete = false;
                    if (!isCallComplete) {
                        isCallComplete = true;
                        String msg = "video fail " + i + "-" + i1;
                        listener.onAdDidCompletion(slotId, 2, from, CHANNEL, 101, msg);
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    Log.d(CHANNEL, "onVideoPlayEnd call error isCallComplete:" + isCallComplete + " isComplete:" + isComplete);
                    // A normal end reports code 0 only when no error, skip or earlier completion
                    // came first.
                    if (isComplete && !isCallComplete) {
                        isCallComplete = true;
                        listener.onAdDidCompletion(slotId, 2, from, CHANNEL, 0, "");
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    listener.onAdDidShow(2, from, CHANNEL, slotId);
                }

                @Override
                public void onSkippedVideo() {
                    Log.d(CHANNEL, "onVideoPlaySkip call  isCallComplete:" + isCallComplete + " isComplete:" + isComplete);
                    // A skip reports code 104 once. It also clears isComplete, so a play end that
                    // follows reports nothing.
                    if (isComplete && !isCallComplete) {
                        isCallComplete = true;
                        isComplete = false;
                        listener.onAdDidCompletion(slotId, 2, from, CHANNEL, 104, "");
                    }
                }
            });
            // A value set in Param wins. When it is null, the activity's current orientation is
            // used: a landscape activity gives isPortrait false and so showLandscape(true).
            Boolean isPortrait = mParam.getVideoPortrait();
            if (isPortrait == null) {
                isPortrait = callContext.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT;
            }

            // Scene and the thirty-second skip come from the holder, where showImpl may have just
            // set them.
            KsVideoPlayConfig config =
                    new KsVideoPlayConfig.Builder()
                            .showLandscape(!isPortrait)
                            .showScene(temp.getScene())
                            .skipThirtySecond(temp.getSkipThird())
                            .build();
            // The SDK show call is made only while KsAdSDK has a context.
            if (KsAdSDK.getContext() != null) {
                holderVideoRealAd.showFullScreenVideoAd(callContext, config);
            }

            return true;
        }
        return false;
    }

    @Override
    public void loadRewardVideo(int adSource, String slotId,
                                Map<String, Object> params,
                                OnADRewardListener listener) {
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 3, adSource, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
        if (TextUtils.isEmpty(slotId)) {
            // Falls back to the reward video id from Param, so initParam must have run.
            slotId = mParam.getRewardVideoId();
        }
        long id = -1L;
        try {
            // Same parse rule as loadVideo: a non-numeric id or "-1" leads to code 102.
            id = Long.parseLong(slotId);
        } catch (Exception ignore) {

        }
        if (id == -1) {
            if (listener != null) {
                listener.onAdDidLoad(3, adSource, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        // showImpl copies scene and skip_video into the reward holder, then calls
        // showRewardVideoAd.
        ADHandler handler = new ADHandler(slotId, CHANNEL, adSource, 3, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity callContext, Map<String, String> params) {
                HolderRewardVideo temp = mRewardMap.get(mSlotId);
                if (temp != null && params != null) {
                    if (params.containsKey("scene")) {
                        temp.setScene(params.get("scene"));
                    }
                    if (params.containsKey("skip_video")) {
                        temp.setSikpThird(Boolean.valueOf(params.get("skip_video")));
                    }
                }
                showRewardVideoAd(mSlotId, callContext);
            }
        };
        // A stored holder is a loaded, unshown reward ad; it is returned at once with the cached
        // flag true.
        HolderRewardVideo temp = mRewardMap.get(slotId);
        if (temp != null) {
            if (adSource != 3) {
                temp.updateListener(adSource, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(3, adSource, CHANNEL, temp.getSlotId(), 0, "success", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 3, adSource, true, listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            return;
        } else {
            // Repeat loads refused by ADLoadStrategy get code 106; accepted ones mark the slot as
            // loading.
            if (!ADLoadStrategy.getInstance().canLoadAD(this, adSource, slotId, 3)) {
                Log.d(CHANNEL, "reward is loading");
                if (listener != null) {
                    listener.onAdDidLoad(3, adSource, CHANNEL, slotId, 106, " please not repeat load", null);
                }
                return;
            } else {
                ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 3);
            }
        }
        ADApi.getApi().requestImei();
        // Null placeholder while the request is in flight.
        mRewardMap.put(slotId, null);
        KsScene scene = new KsScene.Builder(id).adNum(1).build();
        String finalSlotId = slotId;
        Map<String, String> map = new HashMap<>();
        map.put("ad_product", getSDKChannel());
        map.put("ad_slot", slotId);
        map.put("ad_type", "3");
        map.put("ad_source", adSource + "");
        map.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", map);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, 3, adSource, listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
        // When the SDK is unusable, the placeholder and loading mark are undone and code 101 "un
        // init" is sent.
        if (unInit()) {
            listener.onAdDidLoad(3, adSource, CHANNEL, finalSlotId, 101, "un init", null);
            mRewardMap.remove(finalSlotId);
            ADLoadStrategy.getInstance().removeLoadingSlotId(this, finalSlotId, 3);
            return;
        }
        mAd.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                // Code and message are combined by AppUtil.getErrorMsgAsJSON instead of the
                // "code-msg" form used for full-screen video.
                listener.onAdDidLoad(3, adSource, CHANNEL, finalSlotId, 101, AppUtil.getErrorMsgAsJSON(i, s), null);
                mRewardMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(KwaiAd.this, finalSlotId, 3);
                Log.d(CHANNEL, String.format("reward load error:id=%1$s,code=%2$d,msg=%3$s", finalSlotId, i, s));
                Statistics.reportFailureFromChannelToAllin(getSDKChannel(), finalSlotId, 3, adSource,
                        listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                // The loading mark is cleared first, so a retry is possible after either result.
                ADLoadStrategy.getInstance().removeLoadingSlotId(KwaiAd.this, finalSlotId, 3);
                int resultCode = 0;
                String resultMsg = "success";
                ADHandler listenerTemp = handler;
                // The first ad becomes the cached holder. An empty or null list reports 101 "size
                // is null" and gives no handler.
                if (list != null && list.size() > 0) {
                    HolderRewardVideo temp = new HolderRewardVideo(finalSlotId, list.get(0), listener);
                    temp.setCallFrom(adSource);
                    temp.setLoadSuccess(true);
                    mRewardMap.put(finalSlotId, temp);
                    Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 3, adSource,
                            listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                    Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 3, adSource, false, listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                } else {
                    mRewardMap.remove(finalSlotId);
                    listenerTemp = null;
                    resultCode = 101;
                    resultMsg = "size is null";
                }
                listener.onAdDidLoad(3, adSource, CHANNEL, finalSlotId, resultCode, resultMsg, listenerTemp);
                Log.d(CHANNEL, String.format("reward load result:id=%1$s,code=%2$d,msg=%3$s", finalSlotId, resultCode, resultMsg));
            }
        });
    }

    @Override
    public boolean showRewardVideoAd(String slotId, Activity callContext) {
        HolderRewardVideo tempRewardView = mRewardMap.get(slotId);
        // The holder is removed up front, so any failed show below also drops the cached ad.
        mRewardMap.remove(slotId);
        if (tempRewardView != null) {
            KsRewardVideoAd holderVideoRealAd = tempRewardView.getTemp();
            int from = tempRewardView.getCallFrom();
            OnADRewardListener listener = tempRewardView.getOnADListener();
            int code;
            String msg;
            if (holderVideoRealAd == null) {
                code = 101;
                msg = "video is null";
                listener.onAdDidCompletion(slotId, 3, from, CHANNEL, code, msg);
                Log.d("video", "call show: " + msg);
                listener.onAdDidClose(3, from, CHANNEL, slotId);
                return false;
            }
            Log.d("reward", "call show:" + holderVideoRealAd.getECPM() + " / " + holderVideoRealAd.isAdEnable());
            if (!holderVideoRealAd.isAdEnable()) {
                code = 101;
                msg = "video is invalid ";
                listener.onAdDidCompletion(slotId, 3, from, CHANNEL, code, msg);
                listener.onAdDidClose(3, from, CHANNEL, slotId);
                return false;
            }
            if (callContext == null || callContext.isFinishing()) {
                code = 101;
                msg = "video show fail ";
                listener.onAdDidCompletion(slotId, 3, from, CHANNEL, code, msg);
                listener.onAdDidClose(3, from, CHANNEL, slotId);
                return false;
            }
            if (unInit()) {
                code = 101;
                msg = "kwai sdk is not init ";
                listener.onAdDidCompletion(slotId, 3, from, CHANNEL, code, msg);
                listener.onAdDidClose(3, from, CHANNEL, slotId);
                return false;
            }
            // Besides the video rules, onRewardVerify always sends onAdDidReward and then a
            // success completion if none was sent yet. For example, verify then play end gives a
            // reward and one completion with 0 "success", and the end adds nothing. An error then
            // verify gives completion 101, and the reward is still sent.
            holderVideoRealAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {

                private boolean isComplete = true;
                private boolean isCallComplete = false;
                // Read from the same holder as from, so it equals the source captured above.
                private int callFrom = tempRewardView.getCallFrom();

                @Override
                public void onAdClicked() {
                    listener.onAdDidClick(3, callFrom, CHANNEL, slotId);
                }

                @Override
                public void onPageDismiss() {
                    listener.onAdDidClose(3, callFrom, CHANNEL, slotId);
                }

                @Override
                public void onVideoPlayError(int i, int i1) {
                    Log.d(CHANNEL, "onVideoPlayError call error isCallComplete:" + isCallComplete + " isComplete:" + isComplete);
                    isComplete = false;
                    if (!isCallComplete) {
                        isCallComplete = true;
                        // Both SDK ints go into AppUtil's JSON message; the second one is turned
                        // into a string first.
                        String codeMsg = AppUtil.getErrorMsgAsJSON(i, "" + i1);
                        listener.onAdDidCompletion(slotId, 3, callFrom, CHANNEL, 101, codeMsg);
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    Log.d(CHANNEL, "onVideoPlayEnd call error isCallComplete:" + isCallComplete + " isComplete:" + isComplete);
                    if (isComplete && !isCallComplete) {
                        isCallComplete = true;
                        listener.onAdDidCompletion(slotId, 3, callFrom, CHANNEL, 0, "");
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    listener.onAdDidShow(3, callFrom, CHANNEL, slotId);
                }

                @Override
                public void onRewardVerify() {
                    Log.d(CHANNEL, "onRewardVerify call isCallComplete:" + isCallComplete + " isComplete:" + isComplete);
                    listener.onAdDidReward(callFrom, CHANNEL, slotId, 0, "success");
                    if (!isCallComplete) {
                        isCallComplete = true;
                        listener.onAdDidCompletion(slotId, 3, callFrom, CHANNEL, 0, "success");
                    }
                }
            });

            // Param's orientation wins; when it is null, the activity's current orientation
            // decides, and portrait turns landscape off.
            Boolean isPortrait = mParam.getVideoPortrait();
            if (isPortrait == null) {
                isPortrait = callContext.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT;
            }
            KsVideoPlayConfig config =
                    new KsVideoPlayConfig.Builder()
                            .showLandscape(!isPortrait)
                            .showScene(tempRewardView.getScene())
                            .skipThirtySecond(tempRewardView.getSkipThird())
                            .build();
            // The SDK show call is made only while KsAdSDK has a context.
            if (KsAdSDK.getContext() != null) {
                holderVideoRealAd.showRewardVideoAd(callContext, config);
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean loadAd(String slotId, int adType, ADCell adCell) {
        return false;
    }

    @Override
    public boolean checkSlotIdIllegal(String slotId, int adType) {
        if (TextUtils.isEmpty(slotId)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean unInit() {
        try {
            // probes the SDK; throws while it is not initialised
            KsAdSDK.getLoadManager();
            // The SDK counts as usable only when getLoadManager does not throw, mAd is set and
            // KsAdSDK still has a context; any exception means not initialised.
            return mAd == null || KsAdSDK.getContext() == null;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public Pair<Integer, String> convertSDKErrorCode(int originalCode, String originalMsg) {
        int code = originalCode;
        String msg = originalMsg;
        if (originalCode == 101
                && !TextUtils.isEmpty(originalMsg)) {
            if (originalMsg.startsWith("40001")) {
                code = 107;
                msg = ADCode.code2msg(107);
            }
        }
        return Pair.create(code, msg);
    }

    @Override
    public void onNetworkConnect() {

    }

    @Override
    public boolean hasCacheSuccess(String slotId, int adType) {
        switch (adType) {
            case 0:
                return hasCacheSuccessBannerAD(slotId);
            case 1:
                return hasCacheSuccessInteraction(slotId);
            case 2:
                return hasCacheSuccessVideo(slotId);
            case 3:
                return hasCacheSuccessRewardVideoAD(slotId);
        }
        return false;
    }

    /**
     * With a slot id, true only for a loaded holder that has not expired; an expired one is
     * removed so the next load asks the SDK again. A placeholder gives false. With an empty slot
     * id, any loaded holder counts and expiry is not checked. An empty map gives false.
     */
    private boolean hasCacheSuccessVideo(String slotId) {
        if (mVideoMap != null && mVideoMap.size() > 0) {
            if (!TextUtils.isEmpty(slotId)) {
                HolderVideo temp = mVideoMap.get(slotId);
                if (temp != null && temp.isLoadSuccess()) {
                    if (temp.isCacheAdExp()) {
                        mVideoMap.remove(slotId);
                        Log.d(CHANNEL, "video ad:" + slotId + " is expired");
                    } else {
                        return true;
                    }
                }
            } else {
                boolean ret = false;
                // A copy of the values is iterated rather than the map itself.
                List<HolderVideo> videoCollections = new ArrayList<>(mVideoMap.values());
                if (videoCollections == null) {
                    return ret;
                }
                for (HolderVideo item : videoCollections) {
                    if (item != null && item.isLoadSuccess()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean hasCacheSuccessBannerAD(String slotId) {
        // Returns true for every slot id.
        return true;
    }


    private boolean hasCacheSuccessInteraction(String slotId) {
        // Returns true for every slot id.
        return true;
    }

    private boolean hasCacheSuccessRewardVideoAD(String slotId) {
        // Same rules as hasCacheSuccessVideo, applied to mRewardMap: with an id, an expired holder
        // is removed and false is returned; without an id, any loaded holder counts.
        if (mRewardMap != null && mRewardMap.size() > 0) {
            if (!TextUtils.isEmpty(slotId)) {
                HolderRewardVideo item = mRewardMap.get(slotId);
                if (item != null && item.isLoadSuccess()) {
                    if (item.isCacheAdExp()) {
                        mRewardMap.remove(slotId);
                        Log.d(CHANNEL, "reward ad:" + slotId + " is expired");
                    } else {
                        return true;
                    }
                }
            } else {
                boolean ret = false;
                List<HolderRewardVideo> videoCollections = new ArrayList<>(mRewardMap.values());
                if (videoCollections == null) {
                    return ret;
                }
                for (HolderRewardVideo item : videoCollections) {
                    if (item != null && item.isLoadSuccess()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
