/*
 * Connects the TTAdSdk ad library to the IAD interface for five ad kinds: banner, interstitial,
 * full-screen video, reward video and splash. They use the type codes 0 to 4 that loadAd,
 * hasCacheSuccess and the ad_type report field share. initParam must supply an app id before
 * initChannel can create the shared TTAdNative that loads depend on. Each load resolves a slot id
 * and answers from a per-type holder map when an ad is already stored; otherwise it marks the slot
 * as loading in ADLoadStrategy, asks the SDK and stores a holder on success. Show methods take the
 * holder out of its map, route SDK callbacks to the game listener and display the ad, so each
 * stored holder is shown at most once.
 */
package com.kwai.allin.ad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Position;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ViewUtil;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.impl.pangolin.HolderBanner;
import com.kwai.allin.ad.impl.pangolin.HolderInteraction;
import com.kwai.allin.ad.impl.pangolin.HolderRewardVideo;
import com.kwai.allin.ad.impl.pangolin.HolderSplash;
import com.kwai.allin.ad.impl.pangolin.HolderVideo;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pangolin implements IAD {
    /**
     * Channel tag passed to every log line, listener callback and statistics report here, and
     * returned by getSDKChannel.
     */
    private static final String CHANNEL = "bytedance";

    /**
     * Set once by initChannel and never cleared. While it is null, unInit is true: banner,
     * interstitial, video and reward loads answer code 101, and loadSplash returns at once.
     */
    private TTAdNative mTTAdNative;
    /**
     * Supplies fallback slot ids and sizes whenever a load call leaves the slot id empty or a
     * dimension at zero.
     */
    private Param mParam;
    /**
     * Copied from param.getAppId(); initChannel does nothing while it is empty.
     */
    private String mAppId;
    /**
     * Loaded but not yet shown ads, one holder per slot id; this map and the three below follow
     * the same rule. A newer load for the same slot replaces the old holder, and the matching show
     * method removes it.
     */
    private HashMap<String, HolderBanner> mBannerMap = new HashMap<>();
    private HashMap<String, HolderInteraction> mInteractionMap = new HashMap<>();
    private HashMap<String, HolderRewardVideo> mRewardMap = new HashMap<>();
    private HashMap<String, HolderVideo> mVideoMap = new HashMap<>();
    /**
     * Splash holders by slot id. loadSplash adds an entry before the SDK load starts, so a later
     * call for the same slot finds it and then shows it, drops it or waits, depending on its load
     * state.
     */
    public HashMap<String, HolderSplash> mHolderSplashHashMap = new HashMap<>();


    /**
     * Starts the SDK only if initParam has already set an app id; otherwise initParam starts it
     * later, once an app context is known.
     */
    @Override
    public void onAppCreate(Context context) {
        initChannel(context, "");
    }

    /**
     * Stores the config and starts the SDK at once if LifeUtil already holds an app context. A
     * null param only logs, and mAppId keeps its previous value.
     */
    @Override
    public void initParam(Param param) {
        this.mParam = param;
        if (param == null) {
            Log.i(CHANNEL, "params is null");
        } else {
            this.mAppId = param.getAppId();
            if (LifeUtil.getInstance().getAppContext() != null) {
                initChannel(LifeUtil.getInstance().getAppContext(), "");
            }
        }
    }

    /**
     * Same as onAppCreate but with an activity as context; after a successful init, repeated calls
     * only log "init repeat".
     */
    @Override
    public void initWithActivity(Activity context) {
        initChannel(context, "");
    }

    /**
     * Builds the TTAdConfig and creates mTTAdNative at most once. It waits for both a context and
     * a non-empty mAppId, so whichever of onAppCreate, initWithActivity or initParam first has
     * both does the work. Later calls see the non-null mTTAdNative and only log.
     */
    private void initChannel(Context context, String appName) {
        if (mTTAdNative != null) {
            Log.e(CHANNEL, "init repeat");
        } else if (!TextUtils.isEmpty(mAppId)) {
            // All three callers pass an empty name, so the name comes from the application label.
            // If the label is empty, the application class name is used instead.
            if (TextUtils.isEmpty(appName)) {
                appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                if (TextUtils.isEmpty(appName)) {
                    appName = context.getApplicationContext().getApplicationInfo().className;
                }
            }
            TTAdConfig.Builder builder = new TTAdConfig.Builder();
            builder.appId(mAppId).appName(appName).titleBarTheme(1).allowShowNotify(true)
                    .allowShowPageWhenScreenLock(false).debug(ADApi.getApi().getDebug())
                    .directDownloadNetworkType(4, 1, 5, 3, 2)
                    .supportMultiProcess(false);
            // TTAdSdk.init has to run before getAdManager() creates the TTAdNative that every load
            // method calls.
            TTAdSdk.init(context, builder.build());
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
            Log.d(CHANNEL, "init finish");
        }
    }

    @Override
    public String getSDKVersion() {
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    @Override
    public String getSDKChannel() {
        return CHANNEL;
    }

    /**
     * Checks only the config, not whether the SDK object exists; loads test unInit instead. So
     * isInit can be true while a load still answers 101 "not init", when no context has reached
     * initChannel.
     */
    @Override
    public boolean isInit() {
        return !(mParam == null || TextUtils.isEmpty(mAppId));
    }

    /**
     * Loads a type 0 banner. The Position comes from the params key "position", else from Param's
     * banner position, else a new Position. A cached holder answers success at once; otherwise the
     * init check, the ADLoadStrategy gate and an SDK express load follow. When a listener is
     * given, every outcome reaches it through onAdDidLoad.
     */
    @Override
    public synchronized void loadBanner(int callFrom, String slotId, Map<String, Object> params,
            OnADListener listener) {
        // Reported before any validation, so this request event is sent even when the call then
        // fails for an empty slot id.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 0, callFrom,
                (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                (null == listener) ? 0 : listener.getStartTimestamp(), (null == listener) ? "" : listener.getScene());
        Position tempPosition = null;
        if (null != params) {
            if (params.containsKey("position")) {
                tempPosition = (Position) params.get("position");
            }
        }
        // An empty slotId falls back to Param's banner id. If that is empty too, the listener gets
        // code 102 with no handler, and nothing is loaded or marked.
        if (TextUtils.isEmpty(slotId)) {
            slotId = this.mParam.getBannerId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (null != listener) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId, 102,
                        ADCode.code2msg(102), null);
            }
            return;
        }
        // A final copy for the anonymous classes below, which cannot capture slotId because it was
        // reassigned above.
        final String finalSlotId = slotId;
        if (null == tempPosition) {
            tempPosition = mParam.getBannerPosition();
            if (null == tempPosition) {
                tempPosition = new Position();
            }
        }
        // A width or height of 0 counts as unset, and both are then replaced together. For
        // example, expert 320x0 becomes Param's bannerWidth x bannerHeight, and the 320 is
        // dropped.
        if (tempPosition.getExpertWidth() == 0 || tempPosition.getExpertHeight() == 0) {
            tempPosition.setExpertWidth(mParam.getBannerWidth());
            tempPosition.setExpertHeight(mParam.getBannerHeight());
        }
        final Position finalPosition = tempPosition;
        // Built before the cache check, so the cached and fresh success paths both hand the game a
        // handler. It keeps the holder it shows, so hide and dismiss still work after showBannerAd
        // has removed that holder from mBannerMap.
        final ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, 0,
                (null == listener) ? "" : listener.getSeq()) {
            HolderBanner holderBanner;

            @Override
            public void showImpl(Activity activity, Map<String, String> mapParams) {
                // Must be read before showBannerAd runs, because showBannerAd removes the map
                // entry; after that, this field is the handler's only reference to the banner.
                holderBanner = mBannerMap.get(mSlotId);
                showBannerAd(mSlotId, activity);
            }

            // Reports hidden before anything has been shown and after dismiss, as well as when the
            // ad view is GONE.
            @Override
            public boolean isHidden() {
                return null == holderBanner || holderBanner.getTempBanner() == null
                        || holderBanner.getTempBanner().getExpressAdView().getVisibility() == View.GONE;
            }

            // Switches the ad view between GONE and VISIBLE; it does nothing before show or after
            // dismiss.
            @Override
            public void setHidden(boolean hidden) {
                if (null != holderBanner) {
                    holderBanner.getTempBanner().getExpressAdView().setVisibility(hidden ? View.GONE : View.VISIBLE);
                }
            }

            // Notifies close, destroys the SDK ad and detaches its view from the parent
            // addBannerView gave it. Clearing the holder makes a second dismiss a no-op and makes
            // isHidden return true.
            @Override
            public void dismiss() {
                if (null != holderBanner) {
                    Log.d("Banner", "dismiss banner ad  " + holderBanner.getSlotId());
                    if (null != listener) {
                        listener.onAdDidClose(0, callFrom, CHANNEL, holderBanner.getSlotId());
                    }
                    holderBanner.getTempBanner().destroy();
                    View view = holderBanner.getTempBanner().getExpressAdView();
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    holderBanner = null;
                }
            }
        };
        // A stored holder answers success at once, with no new SDK request. The result report
        // passes true on this cached path, while a fresh load passes false.
        HolderBanner tempBanner = mBannerMap.get(slotId);
        if (null != tempBanner) {
            // Unless callFrom is 3, updateListener hands the cached holder this caller's callFrom
            // and listener; with callFrom 3 the holder keeps the ones it had.
            if (callFrom != 3) {
                tempBanner.updateListener(callFrom, listener);
            }
            if (null != listener) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, tempBanner.getSlotId(), 0, "success",
                        handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 0, callFrom, true,
                    (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                    (null == listener) ? 0 : listener.getStartTimestamp(),
                    (null == listener) ? "" : listener.getScene());
            return;
        }
        // Reached only when no holder is cached; without a created TTAdNative the listener gets
        // 101 "not init".
        if (unInit()) {
            if (null != listener) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId, 101, "not init", handler);
            }
            return;
        }
        // ADLoadStrategy decides whether this slot may start a load now; a refusal answers 106
        // without calling the SDK. addLoadingSlotId below marks the slot until a load callback
        // calls removeLoadingSlotId.
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 0)) {
            Log.d(CHANNEL, "reward is loading");
            if (null != listener) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId, 106,
                        " please not repeat load", null);
            }
            return;
        }
        // Raw load-start event with every field as a string. For example, ad_source "2" stands for
        // callFrom 2, and seq is "" when there is no listener.
        HashMap<String, String> loadStartMap = new HashMap<>();
        loadStartMap.put("ad_product", getSDKChannel());
        loadStartMap.put("ad_slot", slotId);
        loadStartMap.put("ad_type", "0");
        loadStartMap.put("ad_source", callFrom + "");
        loadStartMap.put("seq", (null == listener) ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", loadStartMap);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, 0, callFrom,
                (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                (null == listener) ? 0 : listener.getStartTimestamp(),
                (null == listener) ? "" : listener.getScene());
        // Marked as loading just before the SDK call; both onError and onNativeExpressAdLoad clear
        // the mark again.
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 0);
        // The requested express and image sizes come from Param's banner fields, not from the
        // resolved Position; the Position only affects placement in addBannerView.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(finalSlotId).setSupportDeepLink(true)
                .setExpressViewAcceptedSize(mParam.bannerWidth, mParam.bannerHeight)
                .setImageAcceptedSize(mParam.bannerWidth, mParam.bannerHeight).build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // Per-request flag. If the SDK delivers a list more than once, the newest ad still
            // replaces the holder in mBannerMap, but the listener and the result reports fire only
            // the first time.
            private boolean isCallLoadSuccess = false;

            @Override
            public void onError(int code, String message) {
                Log.i(CHANNEL, "banner load error:" + code + "/" + message);
                if (null != listener) {
                    listener.onAdDidLoad(0, callFrom, CHANNEL, finalSlotId, 101, message, null);
                }
                // Drops any holder left for the slot and releases the loading mark, so a later
                // loadBanner for it passes ADLoadStrategy again.
                mBannerMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 0);
                Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, 0, callFrom,
                        (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                        (null == listener) ? 0 : listener.getStartTimestamp(),
                        (null == listener) ? "" : listener.getScene());
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Log.i(CHANNEL, "banner load finish:" + list);
                // Released before the empty-list check, so an empty result also frees the slot;
                // that case answers 101 "load null" and sends no failure statistics.
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 0);
                if (list == null || list.size() <= 0) {
                    if (null != listener) {
                        listener.onAdDidLoad(0, callFrom, CHANNEL, finalSlotId, 101,
                                "load null", null);
                    }
                    return;
                }
                // Only the first ad of the list is kept.
                TTNativeExpressAd ttBannerAd = list.get(0);
                // The holder captures the resolved Position and the listener; showBannerAd and
                // addBannerView read both back from it later.
                HolderBanner temp = new HolderBanner(finalSlotId, ttBannerAd, finalPosition, listener);
                temp.setCallFrom(callFrom);
                temp.setLoadSuccess(true);
                mBannerMap.put(finalSlotId, temp);
                if (isCallLoadSuccess) {
                    return;
                }
                isCallLoadSuccess = true;
                if (null != listener) {
                    listener.onAdDidLoad(0, callFrom, CHANNEL, finalSlotId, 0, "success",
                            handler);
                }
                Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 0, callFrom,
                        (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                        (null == listener) ? 0 : listener.getStartTimestamp(),
                        (null == listener) ? "" : listener.getScene());
                Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 0, callFrom, false,
                        (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                        (null == listener) ? 0 : listener.getStartTimestamp(),
                        (null == listener) ? "" : listener.getScene());
            }
        });
    }

    /**
     * True until initChannel has created mTTAdNative.
     */
    private boolean unInit() {
        return mTTAdNative == null;
    }

    /**
     * Takes the slot's holder out of mBannerMap, routes click, show, render and dislike events to
     * the holder's listener, and starts rendering. The view joins the activity only in
     * onRenderSuccess, so true means rendering began, not that the banner is visible. Returns
     * false when no holder or no ad is stored.
     */
    @Override
    public boolean showBannerAd(String slotId, final Activity activity) {
        HolderBanner tempBanner = mBannerMap.get(slotId);
        if (null != tempBanner && null != tempBanner.getTempBanner()) {
            mBannerMap.remove(slotId);
            final TTNativeExpressAd bannerAd = tempBanner.getTempBanner();
            final int callFrom = tempBanner.getCallFrom();
            final View view = bannerAd.getExpressAdView();
            final String slotId1 = slotId;
            final OnADListener listener = tempBanner.getOnADListener();

            bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    Log.d("Banner", "ad click");
                    if (null != listener) {
                        listener.onAdDidClick(0, callFrom, CHANNEL, slotId1);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    Log.d("Banner", "ad show");
                    if (null != listener) {
                        listener.onAdDidShow(0, callFrom, CHANNEL, slotId1);
                    }
                }

                // A render failure reaches the game as a close, since no view will be added.
                @Override
                public void onRenderFail(View view, String msg, int code) {
                    Log.d("Banner", "onRenderFail:" + msg + "/" + code);
                    if (null != listener) {
                        listener.onAdDidClose(0, callFrom, CHANNEL, slotId1);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    Log.d("Banner", "onRenderSuccess:" + width + "/" + height);
                    // Placement waits for rendering to finish, because addBannerView measures the
                    // rendered view before attaching it.
                    addBannerView(activity, tempBanner, view);
                }
            });
            // The value is in milliseconds: 30 * 1000 = 30000, that is, 30 seconds.
            bannerAd.setSlideIntervalTime(30 * 1000);
            bannerAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                // A dislike choice closes the banner for the game and detaches its view, but
                // unlike the handler's dismiss it does not call destroy on the ad.
                @Override
                public void onSelected(int index, String enforce) {
                    Log.d("Banner", "ad disLike " + enforce);
                    if (null != listener) {
                        listener.onAdDidClose(0, callFrom, CHANNEL, slotId1);
                    }
                    ViewGroup pView = (ViewGroup) view.getParent();
                    if (null != pView) {
                        pView.removeView(view);
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("Banner", "ad disLike cancel");
                }

                @Override
                public void onRefuse() {

                }
            });
            // The listeners above must be set before render, so that they receive onRenderSuccess
            // or onRenderFail.
            bannerAd.render();
            return true;
        }
        Log.i(CHANNEL, "banner show fail is null");
        return false;
    }

    /**
     * Attaches the rendered banner to the activity's decor view. With isNeedFit, the banner fills
     * the shorter screen side minus horizontal margins and keeps its measured ratio. Otherwise it
     * uses the Position's own layout params when set, else wrap_content. In both cases the
     * Position's margins are applied last.
     */
    private void addBannerView(Activity activity, HolderBanner tempBanner, View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Log.d("banner", "" + view.equals(tempBanner.getTempBanner().getExpressAdView()));
        if (tempBanner.getPosition().isNeedFit()) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = tempBanner.getPosition().gravity;
            view.measure(0, 0);
            // Taking the shorter decor side gives the same width in portrait and landscape; for
            // example, 2340x1080 gives 1080.
            int screenWidth = activity.getWindow().getDecorView().getWidth();
            int screenHeight = activity.getWindow().getDecorView().getHeight();
            if (screenWidth > screenHeight) {
                screenWidth = screenHeight;
            }
            int maxContent = screenWidth;
            // Any left or right margin narrows the content and adds LEFT to the gravity. For
            // example, a width of 1080 with margins 20 and 20 gives maxContent 1040.
            if (tempBanner.getPosition().getMarginLeft() != 0 || tempBanner.getPosition().getMarginRight() != 0) {
                maxContent = screenWidth - tempBanner.getPosition().getMarginRight()
                        - tempBanner.getPosition().getMarginLeft();
                params.gravity = params.gravity | Gravity.LEFT;
            }
            // Scales to maxContent keeping the measured ratio, but only when the view is no wider
            // than maxContent. For example, measured 600x90 with maxContent 1040 gives
            // 1040x90*1040/600 = 1040x156. A wider view keeps wrap_content.
            if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
                if (view.getMeasuredWidth() <= maxContent) {
                    params.width = maxContent;
                    params.height = view.getMeasuredHeight() * maxContent / view.getMeasuredWidth();
                }
            } else {
                // With no measured size, it assumes a 600:90 shape; for example, maxContent 1040
                // gives height 1040*90/600 = 156.
                params.width = maxContent;
                params.height = maxContent * 90 / 600;
            }
        } else {
            if (null != tempBanner.getPosition().getParams()) {
                params = tempBanner.getPosition().getParams();
            }
        }
        // Margins go on whichever params were chosen, including a params object taken from the
        // Position.
        params.setMargins(tempBanner.getPosition().getMarginLeft(), tempBanner.getPosition().getMarginTop(),
                tempBanner.getPosition().getMarginRight(), tempBanner.getPosition().getMarginBottom());

        // The decor view becomes the parent that dismiss and the dislike callback later remove the
        // view from.
        ViewGroup mDecorView = (ViewGroup) activity.getWindow().getDecorView();
        mDecorView.addView(view, params);
    }

    @Override
    public synchronized void loadInterstitial(int callFrom, String slotId, Map<String, Object> params,
            OnADListener listener) {
    }

    /**
     * Loads a type 1 interstitial described by an ADCell. It follows loadBanner's sequence:
     * fallback slot id, cached answer, init check, ADLoadStrategy gate, then an SDK express load
     * whose first ad is stored as a HolderInteraction and reported with the handler.
     */
    public synchronized void loadInterstitial(ADCell adCell) {
        int callFrom = adCell.callFrom;
        String slotId = adCell.slotId;
        Map<String, Object> params = adCell.params;
        OnADRewardListener listener = (OnADRewardListener) adCell.listener;

        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 1, callFrom,
                (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                (null == listener) ? 0 : listener.getStartTimestamp(), (null == listener) ? "" : listener.getScene());

        int w = 0;
        int h = 0;
        if (null != params) {
            // When present, expectWidth and expectHeight must be Integer values; only their ratio
            // reaches the AdSlot.
            if (params.containsKey("expectWidth")) {
                w = (Integer) params.get("expectWidth");
            }
            if (params.containsKey("expectHeight")) {
                h = (Integer) params.get("expectHeight");
            }
        }
        if (TextUtils.isEmpty(slotId)) {
            slotId = this.mParam.getInteractId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (null != listener) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 102,
                        ADCode.code2msg(102), null);
            }
            return;
        }
        final String finalSlotId = slotId;
        // If either dimension is 0, both are replaced with Param's interact width and height.
        if (w == 0 || h == 0) {
            w = mParam.getInteractWidth();
            h = mParam.getInteractHeight();
        }
        final int finalW = w;
        final int finalH = h;
        // showImpl looks the slot up again at show time, so it shows whatever holder is stored for
        // the slot then; if none is stored, nothing is shown.
        final ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, 1,
                (null == listener) ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> mapParams) {
                showInterstitialAd(mSlotId, activity);
            }
        };
        // Same cached path as loadBanner: an immediate success with the handler, and a result
        // report with true.
        HolderInteraction tempInteraction = mInteractionMap.get(slotId);
        if (null != tempInteraction) {
            if (callFrom != 3) {
                tempInteraction.updateListener(callFrom, listener);
            }
            if (null != listener) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, tempInteraction.getSlotId(), 0,
                        "success", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 1, callFrom, true,
                    (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                    (null == listener) ? 0 : listener.getStartTimestamp(),
                    (null == listener) ? "" : listener.getScene());
            return;
        }
        if (unInit()) {
            if (null != listener) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 101, "not init",
                        null);
            }
            return;
        }
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 1)) {
            Log.d(CHANNEL, "reward is loading");
            if (null != listener) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 106,
                        " please not repeat load", null);
            }
            return;
        }
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 1);
        HashMap<String, String> loadStartMap = new HashMap<>();
        loadStartMap.put("ad_product", getSDKChannel());
        loadStartMap.put("ad_slot", slotId);
        loadStartMap.put("ad_type", "1");
        loadStartMap.put("ad_source", callFrom + "");
        loadStartMap.put("seq", (null == listener) ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", loadStartMap);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, 1, callFrom,
                (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                (null == listener) ? 0 : listener.getStartTimestamp(),
                (null == listener) ? "" : listener.getScene());
        // Only the ratio finalH/finalW matters, on a 250-wide express view and a 600-wide image.
        // For example, 600x900 gives 250x375 and 600x900. The image height uses integer division
        // by finalW, so finalW must be non-zero.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(slotId).setSupportDeepLink(true)
                .setExpressViewAcceptedSize(250.0F, 250.0F * finalH / finalW).setImageAcceptedSize(600, 600 * finalH / finalW)
                .build();
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("Interaction", "error:" + i + "/" + s);
                if (null != listener) {
                    listener.onAdDidLoad(1, callFrom, CHANNEL, finalSlotId, 101, s, null);
                }
                mInteractionMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 1);
                Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, 1, callFrom,
                        (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                        (null == listener) ? 0 : listener.getStartTimestamp(),
                        (null == listener) ? "" : listener.getScene());
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Log.d("Interaction", "onInteractionAdLoad:" + list);
                // Released first, so both a filled and an empty result free the slot for another
                // load.
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 1);
                if (list != null && list.size() > 0) {
                    // Only the first ad of the list is kept.
                    TTNativeExpressAd ttInteractionAd = list.get(0);
                    HolderInteraction tempInteraction = new HolderInteraction(finalSlotId, ttInteractionAd, listener);
                    tempInteraction.setCallFrom(callFrom);
                    tempInteraction.setLoadSuccess(true);
                    mInteractionMap.put(finalSlotId, tempInteraction);
                    if (null != listener) {
                        listener.onAdDidLoad(1, callFrom, CHANNEL, finalSlotId, 0,
                                "success", handler);
                    }
                    Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 1, callFrom,
                            (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                            (null == listener) ? 0 : listener.getStartTimestamp(),
                            (null == listener) ? "" : listener.getScene());
                    Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 1, callFrom, false,
                            (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                            (null == listener) ? 0 : listener.getStartTimestamp(),
                            (null == listener) ? "" : listener.getScene());
                } else {
                    if (null != listener) {
                        listener.onAdDidLoad(1, callFrom, CHANNEL, finalSlotId, 101,
                                "load null", null);
                    }
                }
            }
        });

    }

    /**
     * Removes the slot's holder, sets callbacks and starts rendering. The ad is displayed only
     * from onRenderSuccess, through showInteractionExpressAd on the captured activity. Returns
     * false when no holder is stored.
     */
    @Override
    public boolean showInterstitialAd(String slotId, final Activity activity) {
        HolderInteraction tempInteraction = mInteractionMap.get(slotId);
        if (null != tempInteraction) {
            mInteractionMap.remove(slotId);
            final TTNativeExpressAd nativeExpressAd = tempInteraction.getTemp();
            final int callFrom = tempInteraction.getCallFrom();
            final String mSlotId = slotId;
            final OnADListener listener = tempInteraction.getOnADListener();

            nativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    Log.d("Interstitial", "onAdClicked");
                    if (null != listener) {
                        listener.onAdDidClick(1, callFrom, CHANNEL, mSlotId);
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                    Log.d("Interstitial", "onShow:type=>1");
                    if (null != listener) {
                        listener.onAdDidShow(1, callFrom, CHANNEL, mSlotId);
                    }
                }

                // A render failure reaches the game as a close, and nothing is shown.
                @Override
                public void onRenderFail(View view, String message, int code) {
                    Log.d("Interstitial", "onRenderFail:" + message + "/" + code);
                    if (null != listener) {
                        listener.onAdDidClose(1, callFrom, CHANNEL, mSlotId);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    Log.d("Interstitial", "onRenderSuccess:" + width + "/" + height);
                    nativeExpressAd.showInteractionExpressAd(activity);
                }

                // Dismissal after display also reaches the game as a close.
                @Override
                public void onAdDismiss() {
                    Log.d("Interstitial", "onDismiss");
                    if (null != listener) {
                        listener.onAdDidClose(1, callFrom, CHANNEL, mSlotId);
                    }
                }
            });
            nativeExpressAd.render();
            return true;
        }
        Log.i(CHANNEL, "call Interstitial show fail is null");
        return false;
    }

    @Override
    public synchronized void loadVideo(int callFrom, String slotId, Map<String, Object> params,
            OnADVideoListener listener) {
    }

    /**
     * Loads a type 2 full-screen video. Storing and reporting happen in two steps:
     * onFullScreenVideoAdLoad stores the holder and frees the loading mark, and only
     * onFullScreenVideoCached sends success with the handler and the result reports.
     */
    public synchronized void loadVideo(ADCell adCell) {
        int callFrom = adCell.callFrom;
        String slotId = adCell.slotId;
        Map<String, Object> params = adCell.params;
        OnADVideoListener listener = (OnADVideoListener) adCell.listener;

        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 2, callFrom,
                (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                (null == listener) ? 0 : listener.getStartTimestamp(), (null == listener) ? "" : listener.getScene());
        if (TextUtils.isEmpty(slotId)) {
            slotId = this.mParam.getVideoId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (null != listener) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, slotId, 102,
                        ADCode.code2msg(102), null);
            }
            return;
        }
        final String finalSlotId = slotId;
        // Like the interstitial handler, this looks up the slot's holder afresh when the game
        // shows the ad.
        final ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, 2,
                (null == listener) ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> mapParams) {
                showVideoAd(mSlotId, activity);
            }
        };
        // Same cached path as loadBanner.
        HolderVideo tempVideo = mVideoMap.get(slotId);
        if (null != tempVideo) {
            if (callFrom != 3) {
                tempVideo.updateListener(callFrom, listener);
            }
            if (null != listener) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, tempVideo.getSlotId(), 0, "success",
                        handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 2, callFrom, true,
                    (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                    (null == listener) ? 0 : listener.getStartTimestamp(),
                    (null == listener) ? "" : listener.getScene());
            return;
        }
        if (unInit()) {
            if (null != listener) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, slotId, 101, "not init", null);
            }
            return;
        }
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 2)) {
            Log.d(CHANNEL, "reward is loading");
            if (null != listener) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, slotId, 106,
                        " please not repeat load", null);
            }
            return;
        }
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 2);
        HashMap<String, String> loadStartMap = new HashMap<>();
        loadStartMap.put("ad_product", getSDKChannel());
        loadStartMap.put("ad_slot", slotId);
        loadStartMap.put("ad_type", "2");
        loadStartMap.put("ad_source", callFrom + "");
        loadStartMap.put("seq", (null == listener) ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", loadStartMap);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, 2, callFrom,
                (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                (null == listener) ? 0 : listener.getStartTimestamp(),
                (null == listener) ? "" : listener.getScene());

        // The request uses the real screen size in pixels; for example, 1080x2340 gives
        // orientation 1 because x < y, and a square screen gives 2.
        Point point = ViewUtil.getRealScreenSize(ADApi.getApi().getContext());

        // orientation: 1 = portrait, 2 = landscape
        AdSlot adSlot = new AdSlot.Builder().setCodeId(slotId).setSupportDeepLink(true)
                .setImageAcceptedSize(point.x, point.y).setExpressViewAcceptedSize(point.x, point.y)
                .setOrientation(point.x < point.y ? 1 : 2).build();

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("Video", "load error:" + i + "/" + s);
                if (null != listener) {
                    listener.onAdDidLoad(2, callFrom, CHANNEL, finalSlotId, 101, s, null);
                }
                mVideoMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 2);
                Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, 2, callFrom,
                        (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                        (null == listener) ? 0 : listener.getStartTimestamp(),
                        (null == listener) ? "" : listener.getScene());
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.d("Video", "load " + ttFullScreenVideoAd);
                // Between this callback and onFullScreenVideoCached, the holder already sits in
                // mVideoMap with loadSuccess set. During that gap, hasCacheSuccess can report
                // true, and a repeat loadVideo takes the cached path.
                if (null != ttFullScreenVideoAd) {
                    HolderVideo tempVideo = new HolderVideo(finalSlotId, ttFullScreenVideoAd, listener);
                    tempVideo.setCallFrom(callFrom);
                    tempVideo.setLoadSuccess(true);
                    mVideoMap.put(finalSlotId, tempVideo);
                    ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 2);
                }
            }

            // Success reaches the listener only here, after the SDK reports the video as cached.
            @Override
            public void onFullScreenVideoCached() {
                Log.d("Video", "cache success");
                if (null != listener) {
                    listener.onAdDidLoad(2, callFrom, CHANNEL, finalSlotId, 0, "success",
                            handler);
                }
                Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 2, callFrom,
                        (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                        (null == listener) ? 0 : listener.getStartTimestamp(),
                        (null == listener) ? "" : listener.getScene());
                Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 2, callFrom, false,
                        (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                        (null == listener) ? 0 : listener.getStartTimestamp(),
                        (null == listener) ? "" : listener.getScene());
            }
        });
    }

    /**
     * Removes the holder, routes show, click, close and playback events to the holder's listener,
     * and starts the video. onAdDidCompletion gets code 0 for a finished video and 104 with its
     * ADCode message for a skip. Returns false when no holder is stored.
     */
    @Override
    public boolean showVideoAd(String slotId, Activity activity) {
        HolderVideo tempVideo = mVideoMap.get(slotId);
        if (null != tempVideo) {
            mVideoMap.remove(slotId);
            final TTFullScreenVideoAd video = tempVideo.getTemp();
            final int callFrom = tempVideo.getCallFrom();
            final String mSlotId = slotId;
            final OnADVideoListener listener = tempVideo.getOnADListener();
            video.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                boolean isSkip = false;

                @Override
                public void onAdShow() {
                    Log.d("Video", "onAdDidShow");
                    if (null != listener) {
                        listener.onAdDidShow(2, callFrom, CHANNEL, mSlotId);
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("Video", "VideoBarClick");
                    if (null != listener) {
                        listener.onAdDidClick(2, callFrom, CHANNEL, mSlotId);
                    }
                }

                @Override
                public void onAdClose() {
                    Log.d("Video", "close");
                    if (null != listener) {
                        listener.onAdDidClose(2, callFrom, CHANNEL, mSlotId);
                    }
                }

                @Override
                public void onVideoComplete() {
                    Log.d("Video", "Complete");
                    if (null != listener) {
                        listener.onAdDidCompletion(mSlotId, 2, callFrom, CHANNEL, 0, "success");
                    }
                }

                @Override
                public void onSkippedVideo() {
                    isSkip = true;
                    Log.d("Video", "Skip " + isSkip);
                    if (null != listener) {
                        listener.onAdDidCompletion(mSlotId, 2, callFrom, CHANNEL, 104,
                                ADCode.code2msg(104));
                    }
                }
            });
            // Called after the listener is set, so onAdShow reaches the game.
            video.showFullScreenVideoAd(activity);
            return true;
        } else {
            Log.i(CHANNEL, "call video show fail is null");
            return false;
        }
    }

    @Override
    public synchronized void loadRewardVideo(int callFrom, String slotId, Map<String, Object> params,
            OnADRewardListener listener) {
    }

    /**
     * Loads a type 3 reward video. The flow matches loadVideo: onRewardVideoAdLoad stores the
     * holder and frees the loading mark, and onRewardVideoCached sends success with the handler.
     */
    public synchronized void loadRewardVideo(ADCell adCell) {
        int callFrom = adCell.callFrom;
        String slotId = adCell.slotId;
        Map<String, Object> params = adCell.params;
        OnADRewardListener listener = (OnADRewardListener) adCell.listener;
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 3, callFrom,
                (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                (null == listener) ? 0 : listener.getStartTimestamp(), (null == listener) ? "" : listener.getScene());
        // When present, params "uid" must be a String; it becomes the AdSlot user id, and is empty
        // otherwise.
        String userId = "";
        if (null != params && params.containsKey("uid")) {
            userId = (String) params.get("uid");
        }
        if (TextUtils.isEmpty(slotId)) {
            slotId = this.mParam.getRewardVideoId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (null != listener) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, slotId, 102,
                        ADCode.code2msg(102), null);
            }
            return;
        }
        // The handler is built from the cell itself, so its slot id is the cell's. With an empty
        // cell slot id, that can differ from the Param fallback used below. Showing uses the
        // resolved slot id.
        final String showSlotId = slotId;
        final ADHandler handler = new ADHandler(adCell) {
            @Override
            public void showImpl(Activity activity, Map<String, String> mapParams) {
                showRewardVideoAd(showSlotId, activity);
            }
        };
        // Same cached path as loadBanner, answered with the handler built from the cell.
        HolderRewardVideo tempRewardView = mRewardMap.get(slotId);
        if (null != tempRewardView) {
            if (callFrom != 3) {
                tempRewardView.updateListener(callFrom, listener);
            }
            if (null != listener) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, tempRewardView.getSlotId(), 0,
                        "success", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 3, callFrom, true,
                    (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                    (null == listener) ? 0 : listener.getStartTimestamp(),
                    (null == listener) ? "" : listener.getScene());
            return;
        }

        if (unInit()) {
            if (null != listener) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, slotId, 101, "not init", null);
            }
            return;
        }

        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 3)) {
            Log.d(CHANNEL, "reward is loading");
            if (null != listener) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, slotId, 106,
                        " please not repeat load", null);
            }
            return;
        }
        // Marked before the load-start reports; onError and onRewardVideoAdLoad both release it.
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 3);
        final String finalSlotId = slotId;
        HashMap<String, String> loadStartMap = new HashMap<>();
        loadStartMap.put("ad_product", getSDKChannel());
        loadStartMap.put("ad_slot", slotId);
        loadStartMap.put("ad_type", "3");
        loadStartMap.put("ad_source", callFrom + "");
        loadStartMap.put("seq", (null == listener) ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", loadStartMap);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, 3, callFrom,
                (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                (null == listener) ? 0 : listener.getStartTimestamp(),
                (null == listener) ? "" : listener.getScene());

        Point point = ViewUtil.getRealScreenSize(ADApi.getApi().getContext());

        // Same screen-size request and orientation rule as loadVideo, plus the user id.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(slotId).setSupportDeepLink(true)
                .setImageAcceptedSize(point.x, point.y).setExpressViewAcceptedSize(point.x, point.y).setUserID(userId)
                .setOrientation(point.x < point.y ? 1 : 2).build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("RewardVideo", "load error:" + i + "/" + s);
                if (null != listener) {
                    // The message passed on is AppUtil.getErrorMsgAsJSON of the SDK code and text;
                    // the other ad types pass the SDK text as is.
                    listener.onAdDidLoad(3, callFrom, CHANNEL, finalSlotId, 101,
                            AppUtil.getErrorMsgAsJSON(i, s), null);
                }
                mRewardMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 3);
                Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, 3, callFrom,
                        (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                        (null == listener) ? 0 : listener.getStartTimestamp(),
                        (null == listener) ? "" : listener.getScene());
            }

            // The holder is stored here, but the listener hears of the load only in
            // onRewardVideoCached.
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                Log.d("RewardVideo", "load:" + ttRewardVideoAd);
                HolderRewardVideo tempRewardView = new HolderRewardVideo(finalSlotId, ttRewardVideoAd, listener);
                tempRewardView.setCallFrom(callFrom);
                tempRewardView.setLoadSuccess(true);
                mRewardMap.put(finalSlotId, tempRewardView);
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 3);
            }

            @Override
            public void onRewardVideoCached() {
                Log.d("RewardVideo", "cache success");
                if (null != listener) {
                    listener.onAdDidLoad(3, callFrom, CHANNEL, finalSlotId, 0, "success",
                            handler);
                }
                Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 3, callFrom,
                        (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                        (null == listener) ? 0 : listener.getStartTimestamp(),
                        (null == listener) ? "" : listener.getScene());
                Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 3, callFrom, false,
                        (null == listener) ? "" : listener.getSeq(), (null == listener) ? "" : listener.getPosition(),
                        (null == listener) ? 0 : listener.getStartTimestamp(),
                        (null == listener) ? "" : listener.getScene());
            }
        });
    }

    /**
     * Removes the holder, sets playback, reward and download callbacks, and shows the video. The
     * reward outcome goes to onAdDidReward: 0 when the SDK verifies the reward, 105 when it does
     * not or when the video errors. Returns false when no holder is stored.
     */
    @Override
    public boolean showRewardVideoAd(String slotId, Activity activity) {
        HolderRewardVideo tempRewardView = mRewardMap.get(slotId);
        if (null != tempRewardView) {
            mRewardMap.remove(slotId);
            TTRewardVideoAd video = tempRewardView.getTemp();
            final int callFrom = tempRewardView.getCallFrom();
            final OnADRewardListener listener = tempRewardView.getOnADListener();
            final String mSlotId = slotId;
            video.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("RewardVideo", "onAdDidShow");
                    if (null != listener) {
                        listener.onAdDidShow(3, callFrom, CHANNEL, mSlotId);
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("RewardVideo", "VideoBarClick");
                    if (null != listener) {
                        listener.onAdDidClick(3, callFrom, CHANNEL, mSlotId);
                    }
                }

                @Override
                public void onAdClose() {
                    Log.d("RewardVideo", "close");
                    if (null != listener) {
                        listener.onAdDidClose(3, callFrom, CHANNEL, mSlotId);
                    }
                }

                @Override
                public void onVideoComplete() {
                    Log.d("RewardVideo", "Complete");
                    if (null != listener) {
                        listener.onAdDidCompletion(mSlotId, 3, callFrom, CHANNEL, 0, "success");
                    }
                }

                // A playback error is reported as a failed reward (105), not as a completion or a
                // close.
                @Override
                public void onVideoError() {
                    Log.d("RewardVideo", "Error");
                    if (null != listener) {
                        listener.onAdDidReward(callFrom, CHANNEL, mSlotId, 105,
                                "error unknown");
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int amount, String name, int errorCode, String errMsg) {
                    Log.d("RewardVideo", "RewardVerify :" + rewardVerify);
                    if (null != listener) {
                        // For example, rewardVerify false gives code 105 with
                        // ADCode.code2msg(105); amount, name and the SDK's own error code and
                        // message are not passed on.
                        int code = rewardVerify ? 0 : 105;
                        listener.onAdDidReward(callFrom, CHANNEL, mSlotId, code, ADCode.code2msg(code));
                    }
                }

                // A skip reaches onAdDidCompletion with 104; a reward, if any, still arrives
                // separately through onRewardVerify.
                @Override
                public void onSkippedVideo() {
                    Log.d("RewardVideo", "onSkippedVideo");
                    if (null != listener) {
                        listener.onAdDidCompletion(mSlotId, 3, callFrom, CHANNEL, 104,
                                "video is skip");
                    }
                }
            });

            // Download events are only logged, for failure, finish and install; the game receives
            // none of them.
            video.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("RewardVideo", "onDownloadFailed:" + fileName + "/" + appName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Log.d("RewardVideo", "onDownloadFinished:" + fileName + "/" + appName);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Log.d("RewardVideo", "onInstalled:" + fileName + "/" + appName);
                }
            });

            // Called last, after both listeners are in place.
            video.showRewardVideoAd(activity);
            return true;
        } else {
            Log.i(CHANNEL, "call rewardVideo show fail is null");
            return false;
        }
    }

    /**
     * Dispatches ADCell loads by type: 1 interstitial, 2 video, 3 reward video, 4 splash. Any
     * other type, including the banner code 0, returns false without loading anything; banners
     * load through loadBanner.
     */
    @Override
    public boolean loadAd(String slotId, int adType, ADCell adCell) {
        boolean result = true;
        switch (adType) {
            case 1:
                loadInterstitial(adCell);
                break;
            case 3:
                loadRewardVideo(adCell);
                break;
            case 2:
                loadVideo(adCell);
                break;
            case 4:
                loadSplash(adCell);
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Splash flow over repeated calls for one slot id. With no holder, it starts an SDK load with
     * a 3000 ms limit, but only if the config_splash_orientation preference holds a saved size; on
     * the first start nothing is loaded. With a holder, it shows a loaded splash unless the cell
     * only loads, drops a failed one so the next call reloads, and otherwise waits.
     */
    private void loadSplash(ADCell adCell) {
        if (null == mTTAdNative) {
            return;
        }
        // The cell carries no position or scene here, so "" and 0 are reported in their place.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, adCell.slotId, adCell.type, adCell.callFrom, adCell.seq, "",
                0, "");
        // The branches below depend on whether a holder exists for the slot and on its load state.
        HolderSplash holderSplash = mHolderSplashHashMap.get(adCell.slotId);
        if (holderSplash == null) {
            // An empty preference value means no size was saved yet; that call only logs and
            // returns without loading.
            String orientation = AppUtil.getSP(LifeUtil.getInstance().getAppContext(),
                    "config_splash_orientation");
            if (TextUtils.isEmpty(orientation)) {
                Log.d(CHANNEL, "first start");
            } else {
                Log.d(CHANNEL, orientation);

                // The saved value is comma separated; items 1 and 2 are read as width and height,
                // so a value whose second and third items are 1080 and 1920 gives 1080x1920. Fewer
                // than three items, or a non-numeric one, lands in the catch and ends the call
                // with no load.
                String[] pointS = orientation.split(",");
                Point point;
                try {
                    point = new Point();
                    point.x = Integer.parseInt(pointS[1]);
                    point.y = Integer.parseInt(pointS[2]);
                } catch (Exception e) {
                    return;
                }
                Log.d(CHANNEL, String.format("call load splash %s:%s", point.x, point.y));

                ADExposeLimitManager.getInstance().isSplashShowLogo();
                AdSlot.Builder builder = new AdSlot.Builder().setCodeId(adCell.slotId).setSupportDeepLink(true);
                builder.setExpressViewAcceptedSize(point.x, point.y);
                builder.setImageAcceptedSize(point.x, point.y);
                AdSlot adSlot = builder.build();
                // The holder is stored before loadSplashAd, so a repeat call during the load finds
                // it instead of starting another load. Its timeout matches the 3000 ms passed to
                // the SDK.
                HolderSplash splashHolder = new HolderSplash(adCell, this);
                splashHolder.setTimeOut(3000);
                mHolderSplashHashMap.put(adCell.slotId, splashHolder);
                mTTAdNative.loadSplashAd(adSlot, splashHolder.listener, 3000);
                // The result report and adCell.onLoadStart are sent as soon as the request starts,
                // not when the SDK answers.
                Statistics.reportResultFromAllinToGame(CHANNEL, adCell.slotId, adCell.type, adCell.callFrom, false,
                        adCell.seq, "", 0, "");
                adCell.onLoadStart(this);
            }
        } else {
            // load state: 1 = loaded, -1 = failed
            if (holderSplash.getLoadState() == 1) {
                // A just-load cell leaves a loaded splash waiting. Otherwise the new cell's
                // listener takes over, the splash is shown, and the entry is removed, so the next
                // call loads afresh.
                if (!adCell.isJustLoad()) {
                    holderSplash.updateCPListener(adCell.listener);
                    holderSplash.show();
                    Log.d("xsplash", "show immediate");
                    mHolderSplashHashMap.remove(adCell.slotId);
                }
            } else if (holderSplash.getLoadState() == -1) {
                // A failed load is discarded; this call loads nothing, and the next one starts
                // over.
                mHolderSplashHashMap.remove(adCell.slotId);
            }
        }
    }

    /**
     * A slot id is illegal only when it is empty; the type is not looked at.
     */
    @Override
    public boolean checkSlotIdIllegal(String slotId, int type) {
        return TextUtils.isEmpty(slotId);
    }

    /**
     * SDK code -2 becomes 107 with ADCode's message; any other code and message pass through
     * unchanged.
     */
    @Override
    public Pair<Integer, String> convertSDKErrorCode(int lpCode, String lpMsg) {
        if (lpCode == -2) {
            return Pair.create(107, ADCode.code2msg(107));
        }
        return Pair.create(lpCode, lpMsg);
    }

    @Override
    public void onNetworkConnect() {

    }

    /**
     * Uses loadAd's type codes, plus 0 for banners; an unknown type gives false.
     */
    @Override
    public boolean hasCacheSuccess(String slotId, int type) {
        boolean result = false;
        switch (type) {
            case 0:
                result = hasCacheSuccessBanner(slotId);
                break;
            case 1:
                result = hasCacheSuccessInteraction(slotId);
                break;
            case 2:
                result = hasCacheSuccessVideo(slotId);
                break;
            case 3:
                result = hasCacheSuccessRewardVideoAD(slotId);
                break;
            case 4:
                result = hasCacheSuccessSplash(slotId);
                break;
        }
        return result;
    }

    /**
     * With a slot id, true only for a loaded holder that has not expired, and an expired holder is
     * removed from the map as a side effect. With an empty slot id, true if any holder is loaded,
     * without any expiry check.
     */
    private boolean hasCacheSuccessInteraction(String slotId) {
        boolean result = false;
        if (mInteractionMap != null && mInteractionMap.size() > 0) {
            if (!TextUtils.isEmpty(slotId)) {
                HolderInteraction holderInteraction = mInteractionMap.get(slotId);
                if (holderInteraction != null && holderInteraction.isLoadSuccess()) {
                    if (holderInteraction.isCacheAdExp()) {
                        mInteractionMap.remove(slotId);
                        Log.d(CHANNEL, "interaction ad:" + slotId + " is expired");
                    } else {
                        result = true;
                    }
                }
            } else {
                // Copying the values to a list first makes the loop read a snapshot of the map.
                List<HolderInteraction> values = new ArrayList<>(mInteractionMap.values());
                if (values != null) {
                    for (HolderInteraction holderInteraction : values) {
                        if (holderInteraction != null && holderInteraction.isLoadSuccess()) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same rules as hasCacheSuccessInteraction, applied to mVideoMap.
     */
    private boolean hasCacheSuccessVideo(String slotId) {
        boolean result = false;
        if (mVideoMap != null && mVideoMap.size() > 0) {
            if (!TextUtils.isEmpty(slotId)) {
                HolderVideo holderVideo = mVideoMap.get(slotId);
                if (holderVideo != null && holderVideo.isLoadSuccess()) {
                    if (holderVideo.isCacheAdExp()) {
                        mVideoMap.remove(slotId);
                        Log.d(CHANNEL, "video ad:" + slotId + " is expired");
                    } else {
                        result = true;
                    }
                }
            } else {
                List<HolderVideo> values = new ArrayList<>(mVideoMap.values());
                if (values != null) {
                    for (HolderVideo holderVideo : values) {
                        if (holderVideo != null && holderVideo.isLoadSuccess()) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Needs a non-empty slot id and a holder in load state 1. Unlike the other types, an empty
     * slot id gives false, and nothing is removed.
     */
    private boolean hasCacheSuccessSplash(String slotId) {
        boolean result = false;
        if (!mHolderSplashHashMap.isEmpty() && !TextUtils.isEmpty(slotId)) {
            HolderSplash holderSplash = mHolderSplashHashMap.get(slotId);
            if (holderSplash != null && holderSplash.getLoadState() == 1) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same rules as hasCacheSuccessInteraction, applied to mBannerMap.
     */
    private boolean hasCacheSuccessBanner(String slotId) {
        boolean result = false;
        if (mBannerMap != null && mBannerMap.size() > 0) {
            if (!TextUtils.isEmpty(slotId)) {
                HolderBanner holderBanner = mBannerMap.get(slotId);
                if (holderBanner != null && holderBanner.isLoadSuccess()) {
                    if (holderBanner.isCacheAdExp()) {
                        mBannerMap.remove(slotId);
                        Log.d(CHANNEL, "banner ad:" + slotId + " is expired");
                    } else {
                        result = true;
                    }
                }
            } else {
                List<HolderBanner> values = new ArrayList<>(mBannerMap.values());
                if (values != null) {
                    for (HolderBanner holderBanner : values) {
                        if (holderBanner != null && holderBanner.isLoadSuccess()) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same rules as hasCacheSuccessInteraction, applied to mRewardMap.
     */
    private boolean hasCacheSuccessRewardVideoAD(String slotId) {
        boolean result = false;
        if (mRewardMap != null && mRewardMap.size() > 0) {
            if (!TextUtils.isEmpty(slotId)) {
                HolderRewardVideo holderRewardVideo = mRewardMap.get(slotId);
                if (holderRewardVideo != null && holderRewardVideo.isLoadSuccess()) {
                    if (holderRewardVideo.isCacheAdExp()) {
                        mRewardMap.remove(slotId);
                        Log.d(CHANNEL, "reward ad:" + slotId + " is expired");
                    } else {
                        result = true;
                    }
                }
            } else {
                List<HolderRewardVideo> values = new ArrayList<>(mRewardMap.values());
                if (values != null) {
                    for (HolderRewardVideo holderRewardVideo : values) {
                        if (holderRewardVideo != null && holderRewardVideo.isLoadSuccess()) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

}
