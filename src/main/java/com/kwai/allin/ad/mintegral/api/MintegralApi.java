/*
 * Connects the Mintegral ad SDK to the IAD interface. It loads and shows banner, interstitial,
 * interstitial-video and reward-video ads, and it starts splash ads. Each load call resolves a
 * slot id and splits it with parseIds into placement and unit ids. It then builds the SDK object
 * with a listener and keeps it in a holder map for that ad type, keyed by slot id. SDK callbacks
 * look the holder up again, so a listener swapped in by a later load call receives the events;
 * they also report through Statistics and clear the slot's loading mark in ADLoadStrategy. SDK
 * init runs once both initParam and initWithActivity have been called, in either order, and
 * hasCacheSuccess drops cached holders that have expired.
 */
package com.kwai.allin.ad.mintegral.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Position;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.kwai.allin.ad.mintegral.BannerHolder;
import com.kwai.allin.ad.mintegral.InterstitialHolder;
import com.kwai.allin.ad.mintegral.RewardHolder;
import com.kwai.allin.ad.mintegral.RewardVideoProxy;
import com.kwai.allin.ad.mintegral.SplashHolder;
import com.kwai.allin.ad.mintegral.VideoHolder;
import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.BannerAdListener;
import com.mintegral.msdk.out.BannerSize;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGBannerView;
import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.mintegral.msdk.out.SDKInitStatusListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Ad types are passed as integers throughout: 0 banner, 1 interstitial, 2 interstitial video, 3
 * reward video, and 4 splash (splash only through loadAd).
 */
public class MintegralApi implements IAD {
    /**
     * Channel tag passed to every listener callback, Statistics report and load-start log entry
     * from this class.
     */
    public static final String CHANNEL = "mintegral";
    /**
     * Banner holder most recently looked up by any banner ADHandler's showImpl. The isHidden,
     * setHidden and dismiss methods of every banner handler act on this one shared field, not on a
     * holder of their own.
     */
    private BannerHolder mHolder;
    /**
     * Banner holders by slot id. An entry survives showBannerAd and is removed on load failure,
     * close-button close, window detach outside a move, or when hasCacheSuccess finds it expired.
     */
    private HashMap<String, BannerHolder> mBannerHolderMap = new HashMap<>();
    /**
     * Interstitial holders by slot id. An entry is added at the end of loadInterstitial and
     * removed on show, load failure or expiry.
     */
    private Map<String, InterstitialHolder> mInterstitialHolderMap = new HashMap<>();
    /**
     * Video holders by slot id. An entry is removed on show, load failure, video completion or
     * expiry.
     */
    private Map<String, VideoHolder> mVideoHolderMap = new HashMap<>();
    /**
     * Reward holders by slot id. The same map object is handed to each RewardVideoProxy, so the
     * proxy works on the entries this class reads.
     */
    private Map<String, RewardHolder> mRewardHolderMap = new HashMap<>();
    /**
     * Set by initParam. Init, the banner preload and the fallback slot ids for interstitial, video
     * and reward loads all read it, so those loads need initParam to have run first.
     */
    private Param mParam;
    /**
     * Set by initWithActivity. Init does nothing while it is null, and reward loads are posted to
     * its UI thread.
     */
    private Activity mActivity;
    /**
     * True while showBannerAd takes a banner out of its old parent to add it again.
     */
    private boolean mMovingBanner;
    /**
     * Written only by the SDK init callbacks. While it is false, each initParam or
     * initWithActivity call that finds both inputs present starts init again.
     */
    private boolean mIsInit;

    /**
     * Builds the SDK configuration map from the app id and key and initialises the SDK against
     * mActivity. On success it preloads one banner for the configured banner id.
     */
    private void init(String appId, String appKey) {
        if (mActivity != null) {
            // An empty or null key is swapped for a fixed key string, so the configuration map is
            // still built from two values.
            if (TextUtils.isEmpty(appKey)) {
                appKey = "YOUR_MINTEGRAL_APP_KEY";
            }

            MIntegralSDK mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();
            Map<String, String> map = mIntegralSDK.getMTGConfigurationMap(appId, appKey);
            mIntegralSDK.init(map, mActivity, new SDKInitStatusListener() {
                @Override
                public void onInitSuccess() {
                    // Set inside the asynchronous callback, so isInit stays false until the SDK
                    // reports success.
                    mIsInit = true;
                    MIntegralSDK mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();
                    Map<String, Object> preloadMap = new HashMap<>();
                    // The preload asks for one ad for the param's banner id. For example, a banner
                    // id of "p1;u1" sends placement p1 and unit u1, while an id without exactly
                    // two parts sends empty strings for both.
                    preloadMap.put("layout_type", 0);
                    Pair<String, String> ids = parseIds(mParam.getBannerId());
                    preloadMap.put("unit_id", ids.second);
                    preloadMap.put("ad_num", 1);
                    preloadMap.put(MIntegralConstans.PLACEMENT_ID, ids.first);
                    mIntegralSDK.preload(preloadMap);
                }

                @Override
                public void onInitFail() {
                    // Leaving the flag false lets a later initParam or initWithActivity call try
                    // init again.
                    mIsInit = false;
                }
            });
        }
    }

    @Override
    public void onAppCreate(Context ctx) {

    }

    @Override
    public void initParam(Param param) {
        // The SDK call also needs mActivity. If initWithActivity has not run yet, init returns at
        // once and the later initWithActivity call performs it.
        this.mParam = param;
        if (null != mParam && !mIsInit) {
            init(mParam.getAppId(), mParam.appKey);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        // Mirror of initParam: whichever of the two calls comes second starts init.
        this.mActivity = activity;
        if (null != mParam && !mIsInit) {
            init(mParam.getAppId(), mParam.appKey);
        }
    }

    /**
     * Fixed string returned as is; it is not read from the SDK.
     */
    @Override
    public String getSDKVersion() {
        return "MAL_10.4.02";
    }

    @Override
    public String getSDKChannel() {
        return CHANNEL;
    }

    @Override
    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Creates an MTGBannerView for the slot, registers a BannerHolder, and starts the load. When
     * the slot already has a holder, the call answers success at once with a new handler. Unlike
     * the other ad types, this path does not consult ADLoadStrategy before loading.
     */
    @Override
    public void loadBanner(final int callFrom, final String slotId, Map<String, Object> params,
                           final OnADListener listener) {
        try {
            // Answers with code 102 and no handler when configuration is missing or the slot id is
            // empty.
            if (null == mParam || TextUtils.isEmpty(slotId)) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId,
                        102, ADCode.code2msg(102), null);

                return;
            }
            // Position is resolved in order: a "position" entry in params, then the param's banner
            // position, then wrap-content layout marked needFit, which later sizes the banner to
            // the screen.
            Position position = null;
            if (null != params && params.containsKey("position")) {
                position = (Position) params.get("position");
            }
            if (null == position) {
                position = mParam.getBannerPosition();
            }
            if (null == position) {
                position = new Position(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                position.needFit();
            }

            // Handler given to the caller. Its show, hide and dismiss methods go through the
            // shared mHolder field.
            final ADHandler adHandler = new ADHandler(slotId,
                    CHANNEL, callFrom, 0,
                    listener.getSeq()) {
                @Override
                public void showImpl(Activity activity, Map<String, String> contextDataMap) {
                    // Stores the looked-up holder in the shared field before use. If the slot is
                    // no longer cached, showing does nothing.
                    mHolder = mBannerHolderMap.get(slotId);
                    if (null == mHolder) {
                        return;
                    }

                    Map<String, Object> holderParams = mHolder.getParams();
                    // Context data is merged into the params kept from load time, replacing
                    // entries with the same key, so a "refresh_time" supplied here is what
                    // showBannerAd reads.
                    holderParams.putAll(contextDataMap);
                    showBannerAd(slotId, activity);
                }

                @Override
                public boolean isHidden() {
                    // Because && binds tighter than ||, the result is true when there is no
                    // holder, or when the view exists and is GONE. A holder without a view counts
                    // as not hidden.
                    return mHolder == null || mHolder.getBannerView() != null
                            && mHolder.getBannerView().getVisibility() == View.GONE;
                }

                @Override
                public void setHidden(boolean hidden) {
                    // Uses GONE rather than INVISIBLE, so the banner also gives up its layout
                    // space while hidden.
                    if (mHolder != null && mHolder.getBannerView() != null) {
                        mHolder.getBannerView().setVisibility(hidden ? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void dismiss() {
                    // Notifies close before taking the view out of the decor view. Nothing is
                    // removed when the weak activity has been collected.
                    if (mHolder != null && mHolder.getBannerView() != null) {
                        if (null != listener) {
                            listener.onAdDidClose(0, callFrom, getSDKChannel(), slotId);
                        }

                        WeakReference<Activity> reference = mHolder.getWeakActivity();
                        if (reference != null) {
                            Activity activity = reference.get();
                            if (activity != null) {
                                ViewGroup group = (ViewGroup) activity.getWindow().getDecorView();
                                // Removing the view detaches it from the window, so the
                                // attach-state listener also drops the map entry and releases the
                                // view unless a move is under way.
                                group.removeView(mHolder.getBannerView());
                                mHolder.getBannerView().release();
                            }
                        }
                    }
                }
            };

            // Cache hit: any existing holder counts, whether or not its load has finished, and the
            // caller gets success with the new handler.
            BannerHolder holder = mBannerHolderMap.get(slotId);
            if (holder != null) {
                // When callFrom is 3 the holder keeps its current listener. Any other value
                // replaces it, so later SDK callbacks go to the newest caller.
                if (callFrom != 3) {
                    holder.updateListener(callFrom, listener);
                }

                if (null != listener) {
                    listener.onAdDidLoad(0, callFrom, CHANNEL, slotId,
                            0, "success", adHandler);
                }

                //从allin获取缓存
                Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 0, callFrom, true,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0L : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
                return;
            }

            // The view is created on ADApi's main activity. The activity passed to showBannerAd
            // only decides which decor view it is added to.
            MTGBannerView bannerView = new MTGBannerView(ADApi.getApi().getMainActivity());
            Pair<String, String> ids = parseIds(slotId);
            bannerView.setLayoutParams(position.getParams());
            BannerSize bannerSize;
            // needFit sizes the banner from the full screen metrics, with height one eighth of the
            // width; for example, a 1080 px wide screen gives 1080 x 135.
            if (position.isNeedFit()) {
                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.widthPixels / 8;
                bannerSize = new BannerSize(5, width, height);
            } else {
                bannerSize = new BannerSize(5, position.getExpertWidth(), position.getExpertHeight());
            }
            bannerView.init(bannerSize,
                    ids.first, ids.second);

            bannerView.setAllowShowCloseBtn(true);
            // Each callback looks the holder up by slot id instead of capturing it, so it sees
            // listener updates and does nothing once the entry is gone.
            bannerView.setBannerAdListener(new BannerAdListener() {
                @Override
                public void onLoadFailed(String reason) {
                    // Removes and releases the failed banner and sends code 101 with the SDK's
                    // reason to the holder's current listener.
                    BannerHolder holder = mBannerHolderMap.remove(slotId);
                    if (holder != null) {
                        if (holder.getBannerView() != null) {
                            holder.getBannerView().release();
                        }

                        if (null != holder.getOnADListener()) {
                            holder.getOnADListener().onAdDidLoad(0, callFrom, CHANNEL,
                                    slotId, 101, reason, null);
                        }
                    }

                    // The failure report uses the listener from this load call, which may differ
                    // from the holder's updated listener.
                    Statistics.reportFailureFromChannelToAllin(CHANNEL, slotId, 0, callFrom,
                            listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());

                    // Clears the slot's loading mark in ADLoadStrategy even when the holder was
                    // already removed.
                    ADLoadStrategy.getInstance().removeLoadingSlotId(MintegralApi.this, slotId, 0);
                }

                @Override
                public void onLoadSuccessed() {
                    BannerHolder holder = mBannerHolderMap.get(slotId);
                    ADLoadStrategy.getInstance().removeLoadingSlotId(MintegralApi.this, slotId, 0);
                    if (holder != null) {
                        // Marking success is what hasCacheSuccessBannerAD later checks.
                        holder.setLoadSuccess(true);

                        //从渠道获取
                        Statistics.reportResultFromChannelToAllin(CHANNEL, slotId, 0, callFrom,
                                holder.getOnADListener() == null ? "" : holder.getOnADListener().getSeq(),
                                listener == null ? "" : listener.getPosition(),
                                listener == null ? 0L : listener.getStartTimestamp(),
                                listener == null ? "" : listener.getScene());
                        //从allin获取
                        Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 0, callFrom, false,
                                holder.getOnADListener() == null ? "" : holder.getOnADListener().getSeq(),
                                listener == null ? "" : listener.getPosition(),
                                listener == null ? 0L : listener.getStartTimestamp(),
                                listener == null ? "" : listener.getScene());

                        if (null != holder.getOnADListener()) {
                            holder.getOnADListener().onAdDidLoad(0,
                                    callFrom, CHANNEL, slotId, 0, "receive src", adHandler);
                        }
                    }
                }

                @Override
                public void onLogImpression() {
                    // Impressions and clicks carry the callFrom stored in the holder, not the one
                    // captured by this load call.
                    BannerHolder holder = mBannerHolderMap.get(slotId);
                    if (holder != null && holder.getOnADListener() != null) {
                        holder.getOnADListener().onAdDidShow(0, holder.getCallFrom(),
                                CHANNEL, slotId);
                    }
                }

                @Override
                public void onClick() {
                    BannerHolder holder = mBannerHolderMap.get(slotId);
                    if (holder != null && holder.getOnADListener() != null) {
                        holder.getOnADListener().onAdDidClick(0,
                                holder.getCallFrom(), CHANNEL, slotId);
                    }
                }

                // Leave-app and full-screen events are not forwarded.
                @Override
                public void onLeaveApp() {

                }

                @Override
                public void showFullScreen() {

                }

                @Override
                public void closeFullScreen() {

                }

                @Override
                public void onCloseBanner() {
                    // The entry is removed before the view is detached, so lookups after this
                    // point miss.
                    BannerHolder holder = mBannerHolderMap.remove(slotId);
                    if (holder != null) {
                        if (holder.getOnADListener() != null) {
                            holder.getOnADListener().onAdDidClose(0, holder.getCallFrom(), CHANNEL, slotId);
                        }
                        if (holder.getBannerView() != null) {
                            if (holder.getWeakActivity() != null) {
                                Activity activity = holder.getWeakActivity().get();
                                ViewGroup group = (ViewGroup) activity.getWindow().getDecorView();
                                group.removeView(holder.getBannerView());
                            }

                            holder.getBannerView().release();
                        }
                    }
                }
            });
            // Reacts only to detach; attaching needs no handling.
            bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                // Any detach from a window other than the move in showBannerAd, including removal
                // by dismiss or onCloseBanner, drops the holder and releases the view.
                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (mMovingBanner) {
                        return;
                    }
                    mBannerHolderMap.remove(slotId);
                    bannerView.release();
                }
            });

            // The holder is registered before load() so callbacks fired during or after loading
            // can find it.
            holder = new BannerHolder();
            holder.setBannerView(bannerView);
            holder.setParams(params);
            holder.setCallFrom(callFrom);
            holder.setOnADListener(listener);
            holder.setPosition(position);
            holder.setBannerSize(bannerSize);
            mBannerHolderMap.put(slotId, holder);

            //开启广告，开始加载广告页面
            bannerView.load();

            // Load-start log entry; ad_type "0" marks a banner.
            Map<String, String> entryExtra2 = new HashMap<>();
            entryExtra2.put("ad_product", getSDKChannel());
            entryExtra2.put("ad_slot", slotId);
            entryExtra2.put("ad_type", "0");
            entryExtra2.put("ad_source", callFrom + "");
            entryExtra2.put("seq", listener == null ? "" : listener.getSeq());
            Log.report("allin_sdk_ad_load_start", entryExtra2);

            Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, 0, callFrom,
                    listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(),
                    listener == null ? 0L : listener.getStartTimestamp(),
                    listener == null ? "" : listener.getScene());
        } catch (Exception e) {
            // Any exception during setup is reported as code 101 with the exception text. A holder
            // put into the map before the throw stays there.
            if (null != listener) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId,
                        101, e.toString(), null);
            }
        }
    }

    /**
     * Moves the cached banner into the given activity's decor view with the stored size and
     * margins, and applies the refresh interval. It returns false in every path, including
     * success.
     */
    @Override
    public boolean showBannerAd(String slotId, Activity activity) {
        try {
            // Unlike the handler's showImpl, this does not update the shared mHolder field.
            BannerHolder holder = mBannerHolderMap.get(slotId);
            if (holder != null) {
                holder.setWeakActivity(activity);

                Object refreshTimeObj = holder.getParams().get("refresh_time");
                // Refresh time defaults to 30. A value such as "45" parses to 45, while a
                // non-numeric value is logged and leaves 30.
                int refreshTime = 30;
                if (null != refreshTimeObj) {
                    try {
                        refreshTime = Integer.parseInt(String.valueOf(refreshTimeObj));
                    } catch (Exception e) {
                        Log.e(CHANNEL, android.util.Log.getStackTraceString(e));
                    }
                }

                if (holder.getBannerView() != null) {
                    MTGBannerView bannerView = holder.getBannerView();
                    bannerView.setRefreshTime(refreshTime);
                    // A banner that already has a parent is first removed from it. The flag set
                    // around removeView keeps the detach listener from dropping the holder and
                    // releasing the view during this move.
                    ViewParent viewParent = bannerView.getParent();
                    if (null != viewParent) {
                        ViewGroup vp = (ViewGroup) viewParent;
                        mMovingBanner = true;
                        try {
                            vp.removeView(bannerView);
                        } finally {
                            mMovingBanner = false;
                        }
                    }

                    BannerSize bannerSize = holder.getBannerSize();
                    Position position = holder.getPosition();

                    // Without a stored size or position the view is not added again, so a banner
                    // removed above stays detached.
                    if (bannerSize != null && position != null) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerSize.getWidth(),
                                bannerSize.getHeight());
                        params.setMargins(position.getMarginLeft(), position.getMarginTop(),
                                position.getMarginRight(), position.getMarginBottom());
                        // The decor view is used as a FrameLayout container, so the margins place
                        // the banner over the activity's content.
                        ViewGroup group = (ViewGroup) activity.getWindow().getDecorView();
                        group.addView(bannerView, params);
                        holder.setWeakActivity(activity);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(CHANNEL, android.util.Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * Loads an interstitial through MTGInterstitialHandler and caches it by slot id. It follows
     * the same cache-hit, ADLoadStrategy gate, holder and statistics steps as the video and reward
     * loads.
     */
    @Override
    public void loadInterstitial(final int callFrom, final String slotId, Map<String, Object> params,
                                 OnADListener listener) {
        // The game-to-allin load start is reported before validation, so it is sent even for
        // requests rejected below.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 1, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());

        String innerSlotId = slotId;
        if (TextUtils.isEmpty(slotId)) {
            // An empty slot id falls back to the param's interact id, which needs initParam to
            // have run.
            innerSlotId = mParam.getInteractId();
        }

        if (TextUtils.isEmpty(innerSlotId)) {
            if (null != listener) {
                listener.onAdDidLoad(1, callFrom,
                        CHANNEL,
                        innerSlotId, 102,
                        ADCode.code2msg(102), null);
            }
            return;
        }
        // The handler's showImpl calls showInterstitialAd, so showing through it removes the
        // cached holder.
        final ADHandler adHandler = new ADHandler(innerSlotId,
                CHANNEL, callFrom, 1,
                listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> contextDataMap) {
                showInterstitialAd(mSlotId, activity);
            }
        };

        // Cache hit: any existing holder answers success, even if its preload has not finished.
        InterstitialHolder holder = mInterstitialHolderMap.get(innerSlotId);
        if (holder != null) {
            if (callFrom != 3) {
                holder.updateListener(callFrom, listener);
            }

            if (null != listener) {
                listener.onAdDidLoad(1, callFrom, CHANNEL,
                        holder.getSlotId(), 0,
                        "success", adHandler);
            }

            Statistics.reportResultFromAllinToGame(CHANNEL, holder.getSlotId(), 1,
                    callFrom, true,
                    listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(),
                    listener == null ? 0L : listener.getStartTimestamp(),
                    listener == null ? "" : listener.getScene());

            return;
        }
        // ADLoadStrategy may refuse the slot; the caller then gets code 106 and no SDK object is
        // created.
        if (!ADLoadStrategy.getInstance().canLoadAD(MintegralApi.this, callFrom, innerSlotId,
                1)) {
            if (null != listener) {
                listener.onAdDidLoad(1, callFrom,
                        CHANNEL,
                        innerSlotId, 106,
                        ADCode.code2msg(106), null);
            }
            return;
        }

        // Marks the slot as loading. Only the load-success and load-fail callbacks clear this
        // mark.
        ADLoadStrategy.getInstance().addLoadingSlotId(MintegralApi.this, innerSlotId,
                1);

        holder = new InterstitialHolder();
        holder.setSlotId(innerSlotId);
        holder.setCallFrom(callFrom);
        holder.setOnADListener(listener);

        // Callbacks prefer the map entry, which carries listener updates, and fall back to this
        // holder once the entry is gone. That fallback is how show, close and click events still
        // arrive after showInterstitialAd has removed the entry.
        final InterstitialHolder finalHolder = holder;

        HashMap<String, Object> map = new HashMap<>();
        Pair<String, String> ids = parseIds(innerSlotId);
        map.put(MIntegralConstans.PLACEMENT_ID, ids.first);
        map.put("unit_id", ids.second);
        // The SDK handler takes the placement and unit ids as a map keyed by the SDK's placement
        // constant and "unit_id".
        final MTGInterstitialHandler mtgInterstitialHandler = new MTGInterstitialHandler(ADApi.getApi().getMainActivity(), map);
        final String finalSlotId = innerSlotId;
        mtgInterstitialHandler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialLoadSuccess() {
                ADLoadStrategy.getInstance().removeLoadingSlotId(MintegralApi.this, finalSlotId,
                        1);

                // Success marks the holder loaded and clears the loading mark; statistics are
                // reported only when the holder has a listener.
                InterstitialHolder innerHolder = mInterstitialHolderMap.get(finalSlotId);
                if (innerHolder == null) {
                    innerHolder = finalHolder;
                }

                innerHolder.setLoadSuccess(true);
                if (null != innerHolder.getOnADListener()) {
                    innerHolder.getOnADListener().onAdDidLoad(
                            1,
                            callFrom, CHANNEL, finalSlotId, 0,
                            "success", adHandler);


                    //从渠道获取
                    Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 1, callFrom,
                            innerHolder.getOnADListener() == null ? "" : innerHolder.getOnADListener().getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());

                    //从allin获取
                    Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 1, callFrom,
                            false,
                            innerHolder.getOnADListener() == null ? "" : innerHolder.getOnADListener().getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());
                }
            }

            @Override
            public void onInterstitialLoadFail(String errorMsg) {
                // Failure notifies code 101 with the SDK message, then drops the cached holder and
                // clears the loading mark.
                InterstitialHolder innerHolder = mInterstitialHolderMap.get(finalSlotId);
                if (innerHolder == null) {
                    innerHolder = finalHolder;
                }

                if (null != innerHolder.getOnADListener()) {
                    innerHolder.getOnADListener().onAdDidLoad(
                            1, callFrom,
                            CHANNEL, finalSlotId, 101,
                            errorMsg, null);
                }

                Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, 1,
                        callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0L : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
                mInterstitialHolderMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(MintegralApi.this, finalSlotId,
                        1);
            }

            @Override
            public void onInterstitialShowSuccess() {
                InterstitialHolder innerHolder = mInterstitialHolderMap.get(finalSlotId);
                if (innerHolder == null) {
                    innerHolder = finalHolder;
                }

                if (null != innerHolder.getOnADListener()) {
                    innerHolder.getOnADListener().onAdDidShow(
                            1, innerHolder.getCallFrom(),
                            CHANNEL, finalSlotId);
                }
            }

            // Show failures are not forwarded.
            @Override
            public void onInterstitialShowFail(String errorMsg) {

            }

            @Override
            public void onInterstitialClosed() {
                InterstitialHolder innerHolder = mInterstitialHolderMap.get(finalSlotId);
                if (innerHolder == null) {
                    innerHolder = finalHolder;
                }

                if (null != innerHolder.getOnADListener()) {
                    innerHolder.getOnADListener().onAdDidClose(
                            1,
                            innerHolder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onInterstitialAdClick() {
                InterstitialHolder innerHolder = mInterstitialHolderMap.get(finalSlotId);
                if (innerHolder == null) {
                    innerHolder = finalHolder;
                }

                if (null != innerHolder.getOnADListener()) {
                    innerHolder.getOnADListener().onAdDidClick(
                            1, innerHolder.getCallFrom(),
                            CHANNEL, finalSlotId);
                }
            }
        });
        // Preload starts before the holder is put into the map. Callbacks that arrive first use
        // finalHolder through the fallback.
        mtgInterstitialHandler.preload();
        holder.setMTGInterstitialHandler(mtgInterstitialHandler);

        Map<String, String> entryExtra2 = new HashMap<>();
        entryExtra2.put("ad_product", getSDKChannel());
        entryExtra2.put("ad_slot", innerSlotId);
        entryExtra2.put("ad_type", "1");
        entryExtra2.put("ad_source", callFrom + "");
        entryExtra2.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", entryExtra2);

        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, innerSlotId, 1, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());

        // Registered last, after the handler and reports are set up.
        mInterstitialHolderMap.put(innerSlotId, holder);
    }

    /**
     * Shows the cached interstitial and drops it from the map, so the next load for the slot
     * creates a new one. It returns false in every path.
     */
    @Override
    public boolean showInterstitialAd(String slotId, Activity activity) {
        InterstitialHolder holder = mInterstitialHolderMap.get(slotId);
        if (holder != null) {
            MTGInterstitialHandler mtgInterstitialHandler = holder.getMTGInterstitialHandler();
            if (mtgInterstitialHandler != null) {
                mtgInterstitialHandler.show();
                mInterstitialHolderMap.remove(slotId);
            }
        }

        return false;
    }

    /**
     * Loads an interstitial video through MTGInterstitialVideoHandler, using the same gate, holder
     * and fallback pattern as loadInterstitial.
     */
    @Override
    public void loadVideo(final int callFrom, String slotId, Map<String, Object> params,
                          final OnADVideoListener listener) {
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 2, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());

        // An empty slot id falls back to the param's interact id, the same id interstitials use.
        final String finalSlotId1 = TextUtils.isEmpty(slotId) ? mParam.getInteractId() : slotId;
        if (TextUtils.isEmpty(finalSlotId1)) {
            if (null != listener) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, finalSlotId1,
                        102, ADCode.code2msg(102), null);
            }
            return;
        }
        final ADHandler adHandler = new ADHandler(finalSlotId1,
                CHANNEL, callFrom, 2,
                listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> contextDataMap) {
                showVideoAd(finalSlotId1, activity);
            }
        };

        // Unlike interstitials, a cached holder answers at once only after its load succeeded. A
        // pending one falls through to the ADLoadStrategy gate, which may refuse with code 106.
        VideoHolder holder = mVideoHolderMap.get(finalSlotId1);
        if (holder != null) {
            if (callFrom != 3) {
                holder.updateListener(callFrom, listener);
            }

            if (holder.isLoadSuccess()) {
                if (null != listener) {
                    listener.onAdDidLoad(2, callFrom, CHANNEL,
                            holder.getSlotId(), 0,
                            "success", adHandler);
                }

                Statistics.reportResultFromAllinToGame(CHANNEL, holder.getSlotId(), 2, callFrom,
                        true,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0L : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
                return;
            }
        }
        if (!ADLoadStrategy.getInstance().canLoadAD(MintegralApi.this, callFrom, finalSlotId1,
                2)) {
            if (null != listener) {
                listener.onAdDidLoad(2, callFrom,
                        CHANNEL,
                        finalSlotId1, 106,
                        ADCode.code2msg(106), null);
            }
            return;
        }

        // Marks the slot as loading until onVideoLoadSuccess or onVideoLoadFail clears it.
        ADLoadStrategy.getInstance().addLoadingSlotId(MintegralApi.this, finalSlotId1,
                2);

        holder = new VideoHolder();
        holder.setSlotId(finalSlotId1);
        holder.setCallFrom(callFrom);
        holder.setOnADListener(listener);
        // Fallback holder for callbacks that arrive after the map entry is gone, for example after
        // showVideoAd removed it.
        final VideoHolder finalHolder = holder;

        Pair<String, String> ids = parseIds(finalSlotId1);
        final MTGInterstitialVideoHandler mtgInterstitialVideoHandler = new MTGInterstitialVideoHandler(
                ADApi.getApi().getMainActivity(), ids.first, ids.second);

        mtgInterstitialVideoHandler.playVideoMute(2);

        final String finalSlotId = finalSlotId1;
        mtgInterstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess(String s, String s1) {

            }

            @Override
            public void onVideoLoadSuccess(String s, String s1) {
                ADLoadStrategy.getInstance().removeLoadingSlotId(MintegralApi.this, finalSlotId,
                        2);

                VideoHolder innerHolder = mVideoHolderMap.get(finalSlotId);
                if (innerHolder == null) {
                    innerHolder = finalHolder;
                }
                // Marking success lets both the cache-hit check in loadVideo and
                // hasCacheSuccessVideo accept this holder.
                innerHolder.setLoadSuccess(true);
                if (null != innerHolder.getOnADListener()) {
                    innerHolder.getOnADListener().onAdDidLoad(
                            2, callFrom, CHANNEL,
                            finalSlotId, 0, "success", adHandler);

                    //从渠道获取
                    Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 2, callFrom,
                            innerHolder.getOnADListener() == null ? "" : innerHolder.getOnADListener().getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());

                    //从allin获取
                    Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 2, callFrom, false,
                            innerHolder.getOnADListener() == null ? "" : innerHolder.getOnADListener().getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());
                }

            }

            @Override
            public void onVideoLoadFail(String s) {
                // Failure notifies code 101 with the SDK message, removes the holder and clears
                // the loading mark.
                VideoHolder innerHolder = mVideoHolderMap.get(finalSlotId);
                if (innerHolder == null) {
                    innerHolder = finalHolder;
                }
                if (null != innerHolder.getOnADListener()) {
                    innerHolder.getOnADListener().onAdDidLoad(
                            2, callFrom, CHANNEL,
                            finalSlotId, 101, s, null);
                }

                Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, 2, callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0L : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
                mVideoHolderMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(MintegralApi.this, finalSlotId,
                        2);
            }

            @Override
            public void onAdShow() {
                VideoHolder innerHolder = mVideoHolderMap.get(finalSlotId);
                if (innerHolder == null) {
                    innerHolder = finalHolder;
                }
                if (null != innerHolder.getOnADListener()) {
                    innerHolder.getOnADListener().onAdDidShow(2,
                            innerHolder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            // A close without a complete view first reports completion with code 104 and then
            // close. A complete view gets only the close here, because completion came earlier
            // from onVideoComplete with code 0.
            @Override
            public void onAdClose(boolean isCompleteView) {
                Log.d("video", "onAdClose:" + isCompleteView);
                VideoHolder innerHolder = mVideoHolderMap.get(finalSlotId);
                if (innerHolder == null) {
                    innerHolder = finalHolder;
                }

                if (null != innerHolder.getOnADListener()) {
                    if (!isCompleteView) {
                        innerHolder.getOnADListener().onAdDidCompletion(finalSlotId,
                                2, callFrom,
                                CHANNEL, 104, "success");
                    }

                    innerHolder.getOnADListener().onAdDidClose(2,
                            innerHolder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onShowFail(String s) {

            }

            @Override
            public void onVideoAdClicked(String s, String s1) {
                Log.d("video", "onVideoAdClicked");
                VideoHolder innerHolder = mVideoHolderMap.get(finalSlotId);
                if (innerHolder == null) {
                    innerHolder = finalHolder;
                }

                if (null != innerHolder.getOnADListener()) {
                    innerHolder.getOnADListener().onAdDidClick(
                            2, innerHolder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            // Reports completion with code 0 and drops the cached holder. The fallback to
            // finalHolder means a holder is always found here.
            @Override
            public void onVideoComplete(String s, String s1) {
                Log.d("video", "onVideoComplete");
                VideoHolder innerHolder = mVideoHolderMap.get(finalSlotId);
                if (innerHolder == null) {
                    innerHolder = finalHolder;
                }

                if (null != innerHolder) {
                    OnADVideoListener videoListener = innerHolder.getOnADListener();
                    if (null != videoListener) {
                        videoListener.onAdDidCompletion(finalSlotId, 2, callFrom, getSDKChannel(),
                                0, "success");
                    }

                    mVideoHolderMap.remove(finalSlotId);
                } else {
                    Log.d("video", "onVideoComplete:holder is null");
                }


            }

            // Close-with-reward and end-card events are only logged.
            @Override
            public void onAdCloseWithIVReward(boolean b, int i) {
                Log.d("video", "onAdCloseWithIVReward:" + b + "/" + i);
            }

            @Override
            public void onEndcardShow(String s, String s1) {
                Log.d("video", "onEndcardShow:" + s + "/" + s1);
            }

        });
        // Load starts before the SDK handler is stored on the holder and before the holder enters
        // the map.
        mtgInterstitialVideoHandler.load();
        holder.setMTGInterstitialVideoHandler(mtgInterstitialVideoHandler);

        Map<String, String> entryExtra2 = new HashMap<>();
        entryExtra2.put("ad_product", getSDKChannel());
        entryExtra2.put("ad_slot", finalSlotId1);
        entryExtra2.put("ad_type", "2");
        entryExtra2.put("ad_source", callFrom + "");
        entryExtra2.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", entryExtra2);

        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, finalSlotId1, 2, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());

        mVideoHolderMap.put(finalSlotId1, holder);
    }

    @Override
    public boolean showVideoAd(String slotId, Activity activity) {
        // The holder is removed before the readiness check. A video that is not ready is discarded
        // without any callback, and the method returns false either way.
        VideoHolder holder = mVideoHolderMap.remove(slotId);
        if (holder != null) {
            MTGInterstitialVideoHandler mtgInterstitialVideoHandler = holder.getMTGInterstitialVideoHandler();
            if (mtgInterstitialVideoHandler != null && mtgInterstitialVideoHandler.isReady()) {
                mtgInterstitialVideoHandler.show();
            }
        }

        return false;
    }

    /**
     * Wraps the request in an ADCell of type 3 and passes it to the cell-based overload.
     */
    @Override
    public void loadRewardVideo(int callFrom, String slotId, Map<String, Object> params,
                                final OnADRewardListener listener) {
        ADCell cell = ADControl.createCell(slotId, 3, callFrom, CHANNEL, listener);
        cell.setParams(params);
        loadRewardVideo(cell);
    }

    /**
     * Synchronized, so reward loads on this instance run one at a time, including those that
     * arrive through loadAd. Type, slot, callFrom and listener all come from the cell.
     */
    public synchronized void loadRewardVideo(ADCell adCell) {
        final int type = adCell.type;
        final String slotId = adCell.slotId;
        final int callFrom = adCell.callFrom;
        final OnADRewardListener listener = (OnADRewardListener) adCell.listener;

        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, type, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());
        // An empty slot id falls back to the param's reward video id.
        String innerSlotId = slotId;
        if (TextUtils.isEmpty(slotId)) {
            innerSlotId = mParam.getRewardVideoId();
        }
        if (TextUtils.isEmpty(innerSlotId)) {
            if (null != listener) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, innerSlotId,
                        102, ADCode.code2msg(102), null);
            }
            return;
        }

        final ADHandler finalAdHandler = new ADHandler(innerSlotId,
                CHANNEL, callFrom, type,
                listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> contextDataMap) {

                showRewardVideoAd(mSlotId, activity);
            }
        };

        RewardHolder holder = mRewardHolderMap.get(innerSlotId);
        if (holder != null) {
            // Unless callFrom is 3, the new listener is set on both the holder and its proxy,
            // because the proxy delivers its own callbacks.
            if (callFrom != 3) {
                holder.updateOnADRewardListener(innerSlotId, callFrom, listener);
            }

            if((callFrom != 3) && (holder.getRewardVideoProxy() != null)) {
                holder.getRewardVideoProxy().updateOnADRewardListener(innerSlotId, callFrom, listener);
            }

            // The cached ad is returned at once only when the map entry is marked loaded.
            // Otherwise the request goes on to the ADLoadStrategy gate.
            if (mRewardHolderMap.get(innerSlotId) != null
                    && mRewardHolderMap.get(innerSlotId).isLoadSuccess()) {
                if (null != listener) {
                    listener.onAdDidLoad(type, callFrom, CHANNEL, holder.getSlotId(),
                            0, "success", finalAdHandler);
                }

                Statistics.reportResultFromAllinToGame(CHANNEL, holder.getSlotId(), type, callFrom, true,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0L : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
                return;
            }
        }
        // The gate always uses type 3, while statistics and callbacks use the cell's type.
        if (!ADLoadStrategy.getInstance().canLoadAD(MintegralApi.this, callFrom, innerSlotId,
                3)) {
            Log.d(CHANNEL, "reward is loading");
            if (null != listener) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, innerSlotId,
                        106, ADCode.code2msg(106), null);
            }
            return;
        }

        ADLoadStrategy.getInstance().addLoadingSlotId(MintegralApi.this, innerSlotId,
                3);

        // Each fresh load gets a new holder and proxy. Clearing the loading mark and answering the
        // listener happen in RewardVideoProxy, which receives the handler and the holder map.
        holder = new RewardHolder();
        holder.setCallFrom(callFrom);
        holder.setSlotId(innerSlotId);
        holder.updateListener(callFrom, listener);
        holder.setType(type);

        final String finalSlotId = innerSlotId;
        Pair<String, String> ids = parseIds(innerSlotId);
        RewardVideoProxy rewardVideoProxy = new RewardVideoProxy(ADApi.getApi().getContext(), ids.first, ids.second,
                this, finalSlotId, listener, type, callFrom, finalAdHandler, mRewardHolderMap);
        holder.setRewardVideoProxy(rewardVideoProxy);
        // The holder is registered before load is posted, so it is in the map before any proxy
        // callback runs.
        mRewardHolderMap.put(innerSlotId, holder);

        Map<String, String> entryExtra2 = new HashMap<>();
        entryExtra2.put("ad_product", getSDKChannel());
        entryExtra2.put("ad_slot", innerSlotId);
        entryExtra2.put("ad_type", type + "");
        entryExtra2.put("ad_source", callFrom + "");
        entryExtra2.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", entryExtra2);

        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, innerSlotId, type, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());

        // The SDK load is posted to mActivity's UI thread. When mActivity is null the proxy is
        // created and cached but no load is started here.
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardVideoProxy.load();
                }
            });
        }

    }

    /**
     * Takes the holder out of the map, then shows the proxy if it is ready. If it is not, the
     * proxy's stored listener gets completion with code 105 and then close, using the callFrom
     * paired with that listener. The method returns true whenever a holder existed.
     */
    @Override
    public boolean showRewardVideoAd(String slotId, Activity activity) {
        RewardHolder holder = mRewardHolderMap.get(slotId);
        Log.d(CHANNEL, "call show video");
        if (holder != null) {
            // Removed before the readiness check, so an expired ad is discarded either way and the
            // next load starts fresh.
            mRewardHolderMap.remove(slotId);

            RewardVideoProxy rewardVideoProxy = holder.getRewardVideoProxy();
            if (rewardVideoProxy.isReady()) {
                rewardVideoProxy.show("your rewarid", "your userid");
                Log.d(CHANNEL, "show video");
            } else {
                if (rewardVideoProxy.getListener() != null) {
                    Pair<Integer, OnADRewardListener> idListenerPair = rewardVideoProxy.getListener();
                    if (idListenerPair.second != null) {
                        idListenerPair.second.onAdDidCompletion(slotId, 3,
                                idListenerPair.first, CHANNEL, 105, "video is Expire");
                        idListenerPair.second.onAdDidClose(3,
                                idListenerPair.first, CHANNEL, slotId);
                    }
                }
                Log.d(CHANNEL, "show video expire");

            }
            return true;
        } else {
            Log.d(CHANNEL, "show video fail is null");
            return false;
        }
    }

    /**
     * Splash ads are not cached here. Each call builds a SplashHolder from the cell and the app id
     * and starts it.
     */
    private void loadSplash(ADCell adCell) {
        SplashHolder splash = new SplashHolder(adCell, mParam.getAppId());
        splash.splashStart();
    }

    /**
     * Only types 3 and 4 are handled, through reward and splash loading. Any other type returns
     * false without loading.
     */
    @Override
    public boolean loadAd(String slotId, int type, ADCell adCell) {
        boolean result = true;
        if (type == 3) {
            loadRewardVideo(adCell);
        } else if (type == 4) {
            loadSplash(adCell);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Only an empty id is rejected; the ad type is not considered.
     */
    @Override
    public boolean checkSlotIdIllegal(String slotId, int type) {
        return TextUtils.isEmpty(slotId);
    }

    /**
     * Dispatches on ad types 0 to 3; any other type reports no cache. Each check may remove an
     * expired entry as a side effect.
     */
    @Override
    public boolean hasCacheSuccess(String slotId, int adType) {
        boolean result = false;
        switch (adType) {
            case 0:
                result = hasCacheSuccessBannerAD(slotId);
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
            default:
                break;
        }
        return result;
    }

    /**
     * For reward ads, readiness comes from the proxy rather than a load-success flag. An expired
     * ad is dropped from the map and reported as not cached.
     */
    private boolean hasCacheSuccessRewardVideoAD(String slotId) {
        boolean result = false;
        RewardHolder holder = mRewardHolderMap.get(slotId);
        if (holder != null) {
            RewardVideoProxy rewardVideoProxy = holder.getRewardVideoProxy();
            if (rewardVideoProxy != null && rewardVideoProxy.isReady()) {
                if (holder.isCacheAdExp()) {
                    mRewardHolderMap.remove(slotId);
                    Log.d(CHANNEL, "reward ad:" + slotId + " is expired");
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * An expired banner is only dropped from the map. Its view is neither detached nor released
     * here.
     */
    private boolean hasCacheSuccessBannerAD(String slotId) {
        boolean result = false;
        BannerHolder holder = mBannerHolderMap.get(slotId);
        if (holder != null) {
            if (holder.isLoadSuccess()) {
                if (holder.isCacheAdExp()) {
                    mBannerHolderMap.remove(slotId);
                    Log.d(CHANNEL, "banner ad:" + slotId + " is expired");
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Needs the load-success flag set by the SDK callback, then the same expiry eviction as the
     * other checks.
     */
    private boolean hasCacheSuccessInteraction(String slotId) {
        boolean result = false;

        InterstitialHolder holder = mInterstitialHolderMap.get(slotId);
        if (holder != null && holder.isLoadSuccess()) {
            if (holder.isCacheAdExp()) {
                mInterstitialHolderMap.remove(slotId);
                Log.d(CHANNEL, "interaction ad:" + slotId + " is expired");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same rule as the interstitial check, applied to the video holder map.
     */
    private boolean hasCacheSuccessVideo(String slotId) {
        boolean result = false;

        VideoHolder holder = mVideoHolderMap.get(slotId);
        if (holder != null && holder.isLoadSuccess()) {
            if (holder.isCacheAdExp()) {
                mVideoHolderMap.remove(slotId);
                Log.d(CHANNEL, "video ad:" + slotId + " is expired");
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * SDK codes and messages are passed through unchanged.
     */
    @Override
    public Pair<Integer, String> convertSDKErrorCode(int code, String msg) {
        return Pair.create(code, msg);
    }

    @Override
    public void onNetworkConnect() {

    }

    // Splits "placementId;unitId"; anything else yields empty ids
    private Pair<String, String> parseIds(String ids) {
        String placementId = "";
        String unitId = "";
        // Null or empty input gives two empty ids without splitting.
        if (TextUtils.isEmpty(ids)) {
            return Pair.create(placementId, unitId);
        }
        // String.split drops trailing empty parts, so "p;" yields one part and both ids stay
        // empty. ";u" yields two parts, giving an empty placement and unit "u", and "a;b;c" yields
        // three parts, leaving both empty.
        String[] strs = ids.split(";");
        if (strs.length == 2) {
            placementId = strs[0];
        }

        if (strs.length == 2) {
            unitId = strs[1];
        }

        return Pair.create(placementId, unitId);
    }
}
