/*
 * Adapts a third-party ad SDK to the IAD interface for banners, interstitials, reward videos and
 * splash ads, with one cache map per ad type keyed by slot id. Each load method reports the
 * request, resolves a fallback slot id from the Param, serves an already cached holder if there is
 * one, and otherwise asks ADLoadStrategy for permission, marks the slot as loading, registers a
 * new holder and starts the SDK load. SDK callbacks look the holder up again by slot id and
 * forward events to whatever listener it currently holds, so a later load call for the same slot
 * redirects them. Show methods take the holder out of its map or attach its view, and initParam
 * must run before initWithActivity because only it supplies the app id.
 */
package com.kwai.allin.ad.api;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Position;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.impl.gdt.HolderBanner;
import com.kwai.allin.ad.impl.gdt.HolderInteraction;
import com.kwai.allin.ad.impl.gdt.HolderRewardVideo;
import com.kwai.allin.ad.impl.gdt.HolderSplash;
import com.kwai.allin.ad.impl.gdt.RewardVideoAdProxy;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The three load entry points are synchronized on this instance; the show methods, cache checks
 * and SDK callbacks read and write the same maps without that lock.
 */
public class GdtAd implements IAD {
    /**
     * Used as the log tag, as the channel argument in every listener and statistics call, and as
     * the value of getSDKChannel.
     */
    public static final String CHANNEL = "gdt";
    /**
     * Banner holders by slot id: an entry is put just before the SDK load starts and is removed on
     * no-ad, close, overlay close, view detach, a failed construction, or an expired-cache check.
     */
    private HashMap<String, HolderBanner> mBannerMap = new HashMap<>();
    /**
     * Reward holders by slot id: put before the proxy loads, removed when shown or when
     * hasCacheSuccessRewardVideoAD finds it expired; the proxy itself is also handed this map.
     */
    private HashMap<String, HolderRewardVideo> mRewardMap = new HashMap<>();
    /**
     * Interstitial holders by slot id: put before loadAD, removed when shown, on no-ad, or on an
     * expired-cache check.
     */
    private HashMap<String, HolderInteraction> mInteractionMap = new HashMap<>();
    /**
     * Supplies fallback slot ids and the default banner position; the load methods read it without
     * a null check whenever the caller leaves the slot id empty or omits the position.
     */
    private Param mParam;
    /**
     * Set once by the first initChannel call that has both a context and an app id; nothing resets
     * it.
     */
    private boolean mInit;
    private String mAppId;
    /**
     * Ad type code passed for banners in listener and report calls; matches case 0 in
     * hasCacheSuccess.
     */
    private static final int BANNER_SIZE = 0;
    /**
     * Ad type code passed for interstitials; matches case 1 in hasCacheSuccess.
     */
    private static final int INTERNAL_SIZE = 1;
    /**
     * Splash holders by slot id; an entry stays while its fetch is pending and is removed once
     * shown or once its state is -1.
     */
    public HashMap<String, HolderSplash> mSplashHashMap = new HashMap<>();
    /**
     * True only while showBannerAd detaches a banner from its old parent, telling the detach
     * listener to keep the cache entry and the view alive.
     */
    private boolean mReattachingBanner;


    /**
     * Nothing is set up at creation; SDK initialization waits for initParam or initWithActivity.
     */
    @Override
    public void onAppCreate(Context context) {

    }

    /**
     * Stores the Param and copies its app id, then initializes at once when LifeUtil already has
     * an application context; otherwise initWithActivity does it later. A null Param leaves mAppId
     * unchanged.
     */
    @Override
    public void initParam(Param param) {
        this.mParam = param;
        if (this.mParam != null) {
            this.mAppId = this.mParam.getAppId();
        }
        if (TextUtils.isEmpty(this.mAppId)) {
            Log.i(CHANNEL, "APP_ID is null");
        }
        if (LifeUtil.getInstance().getAppContext() != null) {
            initChannel(LifeUtil.getInstance().getAppContext(), mAppId);
        }
    }

    /**
     * Relies on mAppId from initParam; if initParam has not run yet, the id is null and
     * initChannel only logs.
     */
    @Override
    public void initWithActivity(Activity activity) {
        initChannel(activity.getApplicationContext(), mAppId);
    }

    /**
     * Calls the SDK's initWith at most once. Example: initParam without an app context does
     * nothing, then initWithActivity with id "x" initializes; a further call only logs "init
     * successed".
     */
    private void initChannel(Context context, String appId) {
        if (context != null && !TextUtils.isEmpty(appId)) {
            if (mInit) {
                Log.i(CHANNEL, "init successed");
            } else {
                // The flag is set before the SDK call, so later calls never repeat initWith, even
                // if this one threw.
                mInit = true;
                GDTADManager.getInstance().initWith(context, appId);
            }
        } else {
            Log.i(CHANNEL, "initChannel: context:" + context + " appid:" + appId);
        }
    }

    /**
     * Returns a fixed string; the linked SDK is not queried.
     */
    @Override
    public String getSDKVersion() {
        return "4.232.1102";
    }

    @Override
    public String getSDKChannel() {
        return CHANNEL;
    }

    /**
     * Reports only whether initWith was invoked, not whether the SDK finished initializing.
     */
    @Override
    public boolean isInit() {
        return mInit;
    }

    /**
     * Loads a banner ad; a cached banner for the slot is reused and gets its OnADListener updated.
     *
     * @param callFrom call source
     * @param slotId   ad slotId
     * @param params   ad params
     * @param listener listener
     */
    @Override
    public synchronized void loadBanner(final int callFrom, String slotId, final Map<String, Object> params, final OnADListener listener) {

        // The request is counted before any validation, so rejected requests are reported too; a
        // null listener contributes empty strings and 0.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, BANNER_SIZE, callFrom, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0 : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());

        // Position is resolved in order: the "position" entry of params, then the Param's banner
        // position, then a default Position. The cast assumes the entry holds a Position.
        Position sPosition = null;
        if (null != params && params.containsKey("position")) {
            sPosition = (Position) params.get("position");
        }
        if (null == sPosition) {
            sPosition = mParam.getBannerPosition();
            if (null == sPosition) {
                sPosition = new Position();
            }
        }

        // An empty slot id falls back to the configured banner id; if that is empty as well, the
        // listener gets code 102 with no handler and nothing loads.
        if (TextUtils.isEmpty(slotId)) {
            slotId = mParam.getBannerId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        final String finalSlotId = slotId;
        // Handler handed to the listener on success; the game drives show, hide and dismiss
        // through it.
        final ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, BANNER_SIZE, listener == null ? "" : listener.getSeq()) {
            // Filled only by showImpl, so until the first show isHidden returns true and setHidden
            // and dismiss do nothing.
            private HolderBanner holderBanner = null;

            @Override
            public void showImpl(Activity activity, Map<String, String> p) {
                // Merges the show parameters into the holder's params before showing, which is how
                // a "refresh_time" passed at show time reaches showBannerAd.
                holderBanner = mBannerMap.get(mSlotId);
                if (null != holderBanner) {
                    Map<String, Object> pa = holderBanner.getParams();
                    if (null != pa) {
                        pa.putAll(p);
                    } else if (null != p && p.size() > 0) {
                        pa = new HashMap<String, Object>();
                        pa.putAll(p);
                        holderBanner.setParams(pa);
                    }
                }
                showBannerAd(mSlotId, activity);
            }

            @Override
            public boolean isHidden() {
                // Only GONE counts as hidden; an INVISIBLE banner reports false.
                return holderBanner == null || holderBanner.getTempBanner() == null || holderBanner.getTempBanner().getVisibility() == View.GONE;
            }

            @Override
            public void setHidden(boolean hidden) {
                if (holderBanner != null && holderBanner.getTempBanner() != null) {
                    int visibility = hidden ? View.GONE : View.VISIBLE;
                    holderBanner.getTempBanner().setVisibility(visibility);
                }
            }

            @Override
            public void dismiss() {
                // Reports the close to the listener captured at load time, removes the view from
                // the decor view, whose detach listener then drops the map entry and destroys the
                // view, destroys it, and clears the field so a second dismiss does nothing.
                if (holderBanner != null) {
                    Log.d(CHANNEL, "banner:onADClosed by game");
                    if (listener != null) {
                        listener.onAdDidClose(BANNER_SIZE, callFrom, CHANNEL, finalSlotId);
                    }
                    if (holderBanner.getWeakAct() != null) {
                        Activity activity = holderBanner.getWeakAct().get();
                        ((ViewGroup) activity.getWindow().getDecorView()).removeView(holderBanner.getTempBanner());
                    }
                    holderBanner.getTempBanner().destroy();
                    holderBanner = null;
                }
            }
        };
        // The map entry exists from the moment a load starts, so a repeat request for the same
        // slot lands here and is answered at once with a handler.
        HolderBanner tempBanner = mBannerMap.get(slotId);
        if (tempBanner != null) {
            // For any callFrom other than 3, the holder takes the new listener and callFrom, so
            // later SDK callbacks go to the newest caller.
            if (callFrom != 3) {
                tempBanner.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(BANNER_SIZE, callFrom, CHANNEL, tempBanner.getSlotId(), 0, "success", handler);
            }
            // Passes true on this cache path where onADReceive passes false.
            Statistics.reportResultFromAllinToGame(CHANNEL, tempBanner.getSlotId(), BANNER_SIZE, callFrom, true, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
        } else {
            // add check loading ad
            if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, BANNER_SIZE)) {
                Log.d(CHANNEL, "banner is loading");
                if (listener != null) {
                    listener.onAdDidLoad(BANNER_SIZE, callFrom, CHANNEL, slotId, 106, ADCode.code2msg(106), null);
                }
                return;
            }
            // The loading mark is cleared by onNoAD, by onADReceive, or by the catch block below.
            ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, BANNER_SIZE);
            try {
                // The view is built against the main activity from ADApi, not the activity it is
                // later shown in.
                final UnifiedBannerView banner = new UnifiedBannerView(ADApi.getApi().getMainActivity(), slotId, new UnifiedBannerADListener() {
                    // Per view, so load success is reported only for the first receive; later
                    // receives only clear the loading mark.
                    private boolean isCallLoadSuccess = false;

                    @Override
                    public void onNoAD(AdError adError) {
                        Log.d(CHANNEL, "banner:" + adError.getErrorMsg());
                        // Removes the entry first so the slot can be loaded again, destroys the
                        // view, and sends code 101 with the SDK message to the holder's current
                        // listener.
                        HolderBanner temp = mBannerMap.remove(finalSlotId);
                        if (temp != null && temp.getTempBanner() != null) {
                            temp.getTempBanner().destroy();
                        }

                        if (temp != null && temp.getOnADListener() != null) {
                            temp.getOnADListener().onAdDidLoad(BANNER_SIZE, callFrom, CHANNEL, finalSlotId, 101, adError.getErrorMsg(), null);
                        }
                        // The report uses the listener from the original load call, while the
                        // failure callback above goes to the holder's current listener.
                        Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, BANNER_SIZE, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                        ADLoadStrategy.getInstance().removeLoadingSlotId(GdtAd.this, finalSlotId, BANNER_SIZE);
                    }

                    @Override
                    public void onADReceive() {
                        Log.d(CHANNEL, "banner:onADReceive");
                        // If the entry has already been removed, for instance by a detach, the
                        // receive is ignored apart from clearing the loading mark.
                        HolderBanner temp = mBannerMap.get(finalSlotId);
                        ADLoadStrategy.getInstance().removeLoadingSlotId(GdtAd.this, finalSlotId, BANNER_SIZE);
                        if (temp != null && !isCallLoadSuccess) {
                            isCallLoadSuccess = true;
                            if (temp != null) {
                                temp.setLoadSuccess(true);
                            }
                            Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, BANNER_SIZE, callFrom, temp.getOnADListener() == null ? "" : temp.getOnADListener().getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                            Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, BANNER_SIZE, callFrom, false, temp.getOnADListener() == null ? "" : temp.getOnADListener().getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                            if (temp.getOnADListener() != null) {
                                // Reuses the handler built in the load call that created this
                                // view, even if a later call replaced the listener.
                                temp.getOnADListener().onAdDidLoad(BANNER_SIZE, callFrom, CHANNEL, finalSlotId, 0, "receive src", handler);
                            }
                        }
                    }


                    @Override
                    public void onADExposure() {
                        Log.d(CHANNEL, "banner:onADExposure");
                        HolderBanner temp = mBannerMap.get(finalSlotId);
                        if (temp != null && temp.getOnADListener() != null) {
                            // Uses the holder's callFrom, which updateListener may have changed
                            // since loading.
                            temp.getOnADListener().onAdDidShow(BANNER_SIZE, temp.getCallFrom(), CHANNEL, finalSlotId);
                        }
                    }

                    @Override
                    public void onADClosed() {
                        Log.d(CHANNEL, "banner:onADClosed");
                        // Removing the entry before the view means the detach listener's own
                        // removal finds nothing; the close is reported, then the view is detached
                        // and destroyed.
                        HolderBanner temp = mBannerMap.remove(finalSlotId);
                        if (temp != null && temp.getOnADListener() != null) {
                            temp.getOnADListener().onAdDidClose(BANNER_SIZE, temp.getCallFrom(), CHANNEL, finalSlotId);
                        }
                        if (temp != null && temp.getTempBanner() != null) {
                            if (temp.getWeakAct() != null) {
                                Activity activity = temp.getWeakAct().get();
                                ((ViewGroup) activity.getWindow().getDecorView()).removeView(temp.getTempBanner());
                            }
                            temp.getTempBanner().destroy();
                        }
                    }

                    @Override
                    public void onADClicked() {
                        Log.d(CHANNEL, "banner:onADClicked");
                        HolderBanner temp = mBannerMap.get(finalSlotId);
                        if (temp != null && temp.getOnADListener() != null) {
                            temp.getOnADListener().onAdDidClick(BANNER_SIZE, temp.getCallFrom(), CHANNEL, finalSlotId);
                        }
                    }

                    // Only logged; no listener is notified.
                    @Override
                    public void onADLeftApplication() {
                        Log.d(CHANNEL, "banner:onADLeftApplication");
                    }

                    @Override
                    public void onADOpenOverlay() {
                        Log.d(CHANNEL, "banner:onADOpenOverlay");
                    }

                    @Override
                    public void onADCloseOverlay() {
                        Log.d(CHANNEL, "banner:onADCloseOverlay");
                        // An overlay close is handled like onADClosed: the entry is dropped, the
                        // close reported, and the view detached and destroyed.
                        HolderBanner temp = mBannerMap.remove(finalSlotId);
                        if (temp != null && temp.getOnADListener() != null) {
                            temp.getOnADListener().onAdDidClose(BANNER_SIZE, temp.getCallFrom(), CHANNEL, finalSlotId);
                        }
                        if (temp != null && temp.getTempBanner() != null) {
                            if (temp.getWeakAct() != null) {
                                Activity activity = temp.getWeakAct().get();
                                ((ViewGroup) activity.getWindow().getDecorView()).removeView(temp.getTempBanner());
                            }
                            temp.getTempBanner().destroy();
                        }
                    }
                });
                // Keeps the cache tied to the view's attachment, as the comment in
                // onViewDetachedFromWindow explains.
                banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Any detach from a window, except while showBannerAd moves the view,
                        // drops the slot from mBannerMap and destroys the view. Removing the view
                        // in dismiss or in a close callback therefore also clears the cache, and
                        // that banner cannot be shown again.
                        if (mReattachingBanner) {
                            return;
                        }
                        mBannerMap.remove(finalSlotId);
                        banner.destroy();
                    }
                });
                // Registered before loadAD so callbacks fired during or after loading find the
                // holder with its resolved position, listener and callFrom.
                HolderBanner temp = new HolderBanner(finalSlotId, banner, sPosition, listener, callFrom);
                mBannerMap.put(slotId, temp);
                banner.loadAD();
                // Analytics event with product, slot, ad type code, callFrom and the listener's
                // seq.
                Map<String, String> map = new HashMap<>();
                map.put("ad_product", getSDKChannel());
                map.put("ad_slot", slotId);
                map.put("ad_type", BANNER_SIZE + "");
                map.put("ad_source", "" + callFrom);
                map.put("seq", listener == null ? "" : listener.getSeq());
                Log.report("allin_sdk_ad_load_start", map);
                Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, BANNER_SIZE, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            } catch (Exception e) {
                // If building or loading the view throws, the entry and loading mark are undone
                // and the listener receives code 101 with the exception text.
                mBannerMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(this, finalSlotId, BANNER_SIZE);
                if (null != listener) {
                    listener.onAdDidLoad(BANNER_SIZE, callFrom, CHANNEL, slotId, 101, e.toString(), null);
                }
            }
        }
    }

    /**
     * Returns false only when no holder or view is cached for the slot; whether the load has
     * succeeded is not checked.
     */
    @Override
    public boolean showBannerAd(String slotId, Activity activity) {
        boolean isSuccess = true;
        HolderBanner tempBanner = mBannerMap.get(slotId);
        if (tempBanner != null && tempBanner.getTempBanner() != null) {
            UnifiedBannerView banner = tempBanner.getTempBanner();

            // refresh interval from the "refresh_time" param, 30 by default
            Map<String, Object> tempParams = tempBanner.getParams();
            // Example: "refresh_time" "45" gives 45; a missing entry becomes the string "null",
            // fails to parse, and leaves 30.
            int refreshTime = 30;
            if (null != tempParams) {
                Object obj = tempParams.get("refresh_time");
                try {
                    refreshTime = Integer.parseInt(String.valueOf(obj));
                } catch (Exception e) {
                    // no care
                }
            }
            banner.setRefresh(refreshTime);

            // A decor view that has not been laid out yet reports 0 for both sizes.
            int screenWidth = activity.getWindow().getDecorView().getWidth();
            int screenHeight = activity.getWindow().getDecorView().getHeight();
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Fit mode sizes the banner to the shorter side of the screen minus side margins,
            // keeping the banner's aspect ratio.
            if (tempBanner.getPosition().isNeedFit()) {
                param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = tempBanner.getPosition().gravity;
                banner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Shorter side: in landscape 1920x1080 the width used is 1080.
                int inner_width = screenWidth;
                if (screenWidth > screenHeight) {
                    inner_width = screenHeight;
                }
                // Example: 1080 wide with margins 20 and 20 gives 1040, and LEFT is added to the
                // gravity so the left margin positions the view.
                if (tempBanner.getPosition().getMarginLeft() != 0 || tempBanner.getPosition().getMarginRight() != 0) {
                    inner_width = inner_width - tempBanner.getPosition().getMarginRight() - tempBanner.getPosition().getMarginLeft();
                    param.gravity = param.gravity | Gravity.LEFT;
                }
                // Example: a measured 640x100 banner at width 1040 gets height 100*1040/640 = 162
                // after integer division.
                if (banner.getMeasuredWidth() > 0 && banner.getMeasuredHeight() > 0) {
                    param.width = inner_width;
                    param.height = banner.getMeasuredHeight() * inner_width / banner.getMeasuredWidth();
                } else {
                    param.width = inner_width;
                    // Without a measured size, 1040 / 6.4 = 162.5 truncates to 162.
                    param.height = (int) ((float) inner_width / 6.4f);
                }
            } else if (null != tempBanner.getPosition().getParams()) {
                param = tempBanner.getPosition().getParams();
            }
            // The Position's margins are always applied, overriding any margins set in custom
            // params.
            param.setMargins(tempBanner.getPosition().getMarginLeft(), tempBanner.getPosition().getMarginTop(), tempBanner.getPosition().getMarginRight(), tempBanner.getPosition().getMarginBottom());
            // A banner shown before is taken from its old parent under the flag, so moving it does
            // not trigger the detach teardown; finally clears the flag even if removal throws.
            ViewParent parent = banner.getParent();
            if (null != parent) {
                mReattachingBanner = true;
                try {
                    ((ViewGroup) parent).removeView(banner);
                } finally {
                    mReattachingBanner = false;
                }
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(banner, param);
            // Records the activity on the holder after the view is added.
            tempBanner.addActivity(activity);
        } else {
            isSuccess = false;
            Log.d(CHANNEL, "show banner fail is null");
        }
        return isSuccess;
    }

    /**
     * Same flow as loadBanner, without position handling: report, fallback slot id, cache check,
     * strategy check, register holder, load.
     */
    @Override
    public synchronized void loadInterstitial(final int callFrom, String slotId, final Map<String, Object> params, final OnADListener listener) {
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, INTERNAL_SIZE, callFrom, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0 : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());

        if (TextUtils.isEmpty(slotId)) {
            slotId = mParam.getInteractId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(INTERNAL_SIZE, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        final String finalSlotId = slotId;
        // The handler shows through showInterstitialAd, which consumes the cached holder.
        final ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, INTERNAL_SIZE, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> p) {
                showInterstitialAd(mSlotId, activity);
            }
        };
        HolderInteraction tempInteraction = mInteractionMap.get(slotId);
        if (tempInteraction != null) {
            // For any callFrom other than 3 the holder takes the new listener and callFrom, so
            // later callbacks reach the newest caller.
            if (callFrom != 3) {
                tempInteraction.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(INTERNAL_SIZE, callFrom, CHANNEL, tempInteraction.getSlotId(), 0, "success", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, tempInteraction.getSlotId(), INTERNAL_SIZE, callFrom, true, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            return;
        }
        // add check loading ad
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, INTERNAL_SIZE)) {
            Log.d(CHANNEL, "reward is loading");
            if (listener != null) {
                listener.onAdDidLoad(INTERNAL_SIZE, callFrom, CHANNEL, slotId, 106, ADCode.code2msg(106), null);
            }
            return;
        }
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, INTERNAL_SIZE);
        // Built before the SDK object so every callback can fall back to it after the map entry is
        // gone, for example once showInterstitialAd has removed it.
        final HolderInteraction interaction = new HolderInteraction(
                finalSlotId,
                listener,
                callFrom
        );
        UnifiedInterstitialAD iad = new UnifiedInterstitialAD(ADApi.getApi().getMainActivity(), slotId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                Log.d(CHANNEL, "InterstitialAD:onADReceive");
                ADLoadStrategy.getInstance().removeLoadingSlotId(GdtAd.this, finalSlotId, INTERNAL_SIZE);
                // The map holder is preferred because a later load call may have updated its
                // listener; otherwise the captured holder is used.
                HolderInteraction tempInteraction = mInteractionMap.get(finalSlotId);
                if (tempInteraction == null) {
                    tempInteraction = interaction;
                }
                if (tempInteraction != null) {
                    tempInteraction.setLoadSuccess(true);
                    if (tempInteraction.getOnADListener() != null) {
                        tempInteraction.getOnADListener().onAdDidLoad(INTERNAL_SIZE, callFrom, CHANNEL, finalSlotId, 0, "success", handler);
                    }
                    // Reports go out after the listener call, using the holder listener's seq but
                    // the original caller's position and timing.
                    Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, INTERNAL_SIZE, callFrom, tempInteraction.getOnADListener() == null ? "" : tempInteraction.getOnADListener().getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                    Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, INTERNAL_SIZE, callFrom, false, tempInteraction.getOnADListener() == null ? "" : tempInteraction.getOnADListener().getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                }

            }

            @Override
            public void onVideoCached() {
                Log.d(CHANNEL, "InterstitialAD:onVideoCached");
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d(CHANNEL, "InterstitialAD:onNoAD");
                // The listener is notified first, then the entry is dropped and the loading mark
                // cleared, so the slot can be requested again.
                HolderInteraction tempInteraction = mInteractionMap.get(finalSlotId);
                if (tempInteraction == null) {
                    tempInteraction = interaction;
                }
                if (tempInteraction.getOnADListener() != null) {
                    tempInteraction.getOnADListener().onAdDidLoad(INTERNAL_SIZE, callFrom, CHANNEL, finalSlotId, 101, adError.getErrorMsg(), null);
                }
                Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, INTERNAL_SIZE, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                mInteractionMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(GdtAd.this, finalSlotId, INTERNAL_SIZE);
            }

            @Override
            public void onADOpened() {
                Log.d(CHANNEL, "InterstitialAD:onADOpened");
            }

            @Override
            public void onADExposure() {
                Log.d(CHANNEL, "InterstitialAD:onADExposure");
                HolderInteraction tempInteraction = mInteractionMap.get(finalSlotId);
                if (tempInteraction == null) {
                    tempInteraction = interaction;
                }
                if (tempInteraction.getOnADListener() != null) {
                    tempInteraction.getOnADListener().onAdDidShow(INTERNAL_SIZE, tempInteraction.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onADClicked() {
                Log.d(CHANNEL, "InterstitialAD:onADClicked");
                HolderInteraction tempInteraction = mInteractionMap.get(finalSlotId);
                if (tempInteraction == null) {
                    tempInteraction = interaction;
                }
                if (tempInteraction.getOnADListener() != null) {
                    tempInteraction.getOnADListener().onAdDidClick(INTERNAL_SIZE, tempInteraction.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onADLeftApplication() {
                Log.d(CHANNEL, "InterstitialAD:onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                Log.d(CHANNEL, "InterstitialAD:onADClosed");
                HolderInteraction tempInteraction = mInteractionMap.get(finalSlotId);
                if (tempInteraction == null) {
                    tempInteraction = interaction;
                }
                if (tempInteraction.getOnADListener() != null) {
                    tempInteraction.getOnADListener().onAdDidClose(INTERNAL_SIZE, tempInteraction.getCallFrom(), CHANNEL, finalSlotId);
                }
            }
        });
        // Put and setAD both happen before loadAD, so a callback or show that follows finds the
        // holder with its ad object.
        mInteractionMap.put(finalSlotId, interaction);
        interaction.setAD(iad);
        iad.loadAD();
        Map<String, String> map = new HashMap<>();
        map.put("ad_product", getSDKChannel());
        map.put("ad_slot", slotId);
        map.put("ad_type", INTERNAL_SIZE + "");
        map.put("ad_source", "" + callFrom);
        map.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", map);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, INTERNAL_SIZE, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
    }

    /**
     * Removes the entry before showing, so each loaded ad is shown once and the next request for
     * the slot starts a new load; whether loading finished is not checked.
     */
    @Override
    public boolean showInterstitialAd(String slotId, Activity activity) {
        boolean isSuccess = true;
        HolderInteraction tempInteraction = mInteractionMap.get(slotId);
        if (tempInteraction != null) {

            mInteractionMap.remove(slotId);
            UnifiedInterstitialAD interactionAd = tempInteraction.getTemp();
            interactionAd.show(activity);
        } else {
            isSuccess = false;
            Log.d(CHANNEL, "show interstitial fail is null");
        }
        return isSuccess;
    }

    /**
     * Video loading is not implemented: every request gets code 103 "un support" and no handler.
     */
    @Override
    public void loadVideo(int callFrom, String slotId, Map<String, Object> params, OnADVideoListener listener) {
        if (listener != null) {
            listener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 103, "un support", null);
        }
    }

    /**
     * Always reports failure.
     */
    @Override
    public boolean showVideoAd(String slotId, Activity activity) {
        return false;
    }

    /**
     * Wraps the request in an ADCell of type 3 and shares the cell-based path with loadAd.
     */
    @Override
    public synchronized void loadRewardVideo(int callFrom, String slotId, Map<String, Object> params, OnADRewardListener listener) {
        ADCell cell = ADControl.createCell(slotId, 3, callFrom, CHANNEL, listener);
        cell.setParams(params);
        loadRewardVideo(cell);
    }

    /**
     * The cell's listener is cast to OnADRewardListener, so cells reaching this path must carry
     * one.
     */
    public synchronized void loadRewardVideo(final ADCell cell) {
        final int adType = cell.type;
        final String slotId = cell.slotId;
        final int callFrom = cell.callFrom;
        final OnADRewardListener listener = (OnADRewardListener) cell.listener;

        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, adType, callFrom, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0 : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());
        String tempSlotId = slotId;
        if (TextUtils.isEmpty(tempSlotId)) {
            // Falls back to the configured reward video id; if still empty, the listener gets code
            // 102 and nothing loads.
            tempSlotId = mParam.getRewardVideoId();
        }
        if (TextUtils.isEmpty(tempSlotId)) {
            if (listener != null) {
                listener.onAdDidLoad(adType, callFrom, CHANNEL, tempSlotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        final String finalSlotId = tempSlotId;
        // The handler shows through showRewardVideoAd.
        final ADHandler handler = new ADHandler(tempSlotId, CHANNEL, callFrom, adType, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> p) {
                showRewardVideoAd(mSlotId, activity);
            }
        };
        HolderRewardVideo tempRewardView = mRewardMap.get(tempSlotId);
        if (tempRewardView != null) {
            // For any callFrom other than 3 the proxy itself takes the new listener, since reward
            // callbacks go through the proxy rather than the holder.
            if (callFrom != 3) {
                tempRewardView.getTemp().updateOnADRewardListener(tempSlotId, callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(adType, callFrom, CHANNEL, tempRewardView.getSlotId(), 0, "success", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, tempRewardView.getSlotId(), adType, callFrom, true, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            return;
        }
        // add check loading ad
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, tempSlotId, 3)) {
            Log.d(CHANNEL, "reward is loading");
            if (listener != null) {
                listener.onAdDidLoad(adType, callFrom, CHANNEL, tempSlotId, 106, ADCode.code2msg(106), null);
            }
            return;
        }
        ADLoadStrategy.getInstance().addLoadingSlotId(this, tempSlotId, 3);

        Map<String, String> map = new HashMap<>();
        // The proxy gets the context, this adapter, app id, slot, listener, type, callFrom,
        // handler and the cache map; its holder is registered and the start is reported before
        // loadAD runs.
        RewardVideoAdProxy rewardVideoADProxy = new RewardVideoAdProxy(
                ADApi.getApi().getContext(),
                this,
                mAppId,
                tempSlotId,
                listener,
                adType,
                callFrom,
                handler,
                mRewardMap);
        mRewardMap.put(finalSlotId, new HolderRewardVideo(tempSlotId, rewardVideoADProxy));
        map.put("ad_product", getSDKChannel());
        map.put("ad_slot", tempSlotId);
        map.put("ad_type", "" + adType);
        map.put("ad_source", "" + callFrom);
        map.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", map);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, tempSlotId, adType, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
        rewardVideoADProxy.loadAD();
    }

    /**
     * The entry is removed on both branches, so a cached reward video is used once whether it
     * plays or has expired.
     */
    @Override
    public boolean showRewardVideoAd(String slotId, Activity activity) {
        boolean isSuccess = true;
        HolderRewardVideo tempRewardView = mRewardMap.get(slotId);
        Log.d(CHANNEL, "call show video");
        if (tempRewardView != null) {

            mRewardMap.remove(slotId);
            RewardVideoAdProxy rewardVideo = tempRewardView.getTemp();
            long now = SystemClock.elapsedRealtime();
            // The ad must still have more than 1000 ms left: with expiry at 50000 ms of elapsed
            // realtime, a show at 48000 plays, while one at 49500 goes to the expired branch.
            if (now < rewardVideo.getExpireTimestamp() - 1000) {
                rewardVideo.showAD();
                Log.d(CHANNEL, "show video");
            } else {
                // The pair's first value goes where other calls pass callFrom; the listener gets a
                // completion with code 105 "video is Expire" followed by a close, and the method
                // still returns true.
                if (rewardVideo.getListener() != null) {
                    Pair<Integer, OnADRewardListener> listenerP = rewardVideo.getListener();
                    if (listenerP.second != null) {
                        listenerP.second.onAdDidCompletion(slotId, 3, listenerP.first, CHANNEL, 105, "video is Expire");
                        listenerP.second.onAdDidClose(3, listenerP.first, CHANNEL, slotId);
                    }
                }
                Log.d(CHANNEL, "show video expire");
            }
        } else {
            isSuccess = false;
            Log.d(CHANNEL, "show video fail is null");
        }
        return isSuccess;
    }

    /**
     * Dispatches only type 4 to splash and type 3 to reward video; true means the request was
     * dispatched, not that an ad loaded.
     */
    @Override
    public boolean loadAd(String slotId, int type, ADCell cell) {
        boolean isSuccess = true;
        if (type == 4) {
            loadSplash(cell);
        } else if (type == 3) {
            loadRewardVideo(cell);
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Splash holders move through states read with getState; only states 1 and -1 are acted on
     * here.
     */
    private void loadSplash(ADCell cell) {
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, cell.slotId, cell.type, cell.callFrom, cell.seq, "", 0, "");
        HolderSplash holderSplash = mSplashHashMap.get(cell.slotId);
        // First request for a slot: create the holder, start the fetch, cache it, report, and tell
        // the cell loading has started.
        if (holderSplash == null) {
            holderSplash = new HolderSplash(cell, mAppId, this);
            holderSplash.fetchSplashAD();
            mSplashHashMap.put(cell.slotId, holderSplash);
            Statistics.reportResultFromAllinToGame(CHANNEL, cell.slotId, cell.type, cell.callFrom, false, cell.seq, "", 0, "");
            cell.onLoadStart(this);
        } else {
            // In state 1 a cell that is not just-load updates the listener, shows, and drops the
            // entry; a just-load cell leaves it cached. State -1 drops the entry so the next call
            // fetches anew. Any other state returns without a callback.
            if (holderSplash.getState() == 1) {
                if (!cell.isJustLoad()) {
                    holderSplash.updateCPListener(cell.listener);
                    holderSplash.show();
                    mSplashHashMap.remove(cell.slotId);
                }
            } else if (holderSplash.getState() == -1) {
                mSplashHashMap.remove(cell.slotId);
            }
        }
    }


    /**
     * Type 2 answers true without checking anything; unknown types answer false.
     */
    @Override
    public boolean hasCacheSuccess(String slotId, int type) {
        boolean isSuccess;
        switch (type) {
            case 0:
                isSuccess = hasCacheSuccessBanner(slotId);
                break;
            case 1:
                isSuccess = hasCacheSuccessInteraction(slotId);
                break;
            case 2:
                // no support
                isSuccess = true;
                break;
            case 3:
                isSuccess = hasCacheSuccessRewardVideoAD(slotId);
                break;
            case 4:
                isSuccess = hasCacheSuccessSplash(slotId);
                break;
            default:
                isSuccess = false;
                break;
        }
        return isSuccess;
    }

    /**
     * With a slot id, a loaded but expired entry is evicted and reported as missing; with an empty
     * slot id, any loaded entry counts and expiry is not checked.
     */
    private boolean hasCacheSuccessInteraction(String slotId) {
        boolean isSuccess = false;
        if (null != mInteractionMap && mInteractionMap.size() > 0) {
            if (!TextUtils.isEmpty(slotId)) {
                HolderInteraction item = mInteractionMap.get(slotId);
                if (item != null && item.isLoadSuccess()) {
                    if (item.isCacheAdExp()) {
                        mInteractionMap.remove(slotId);
                        Log.d(CHANNEL, "interaction ad:" + slotId + " is expired");
                    } else {
                        isSuccess = true;
                    }
                }
            } else {
                // Iterates over a copy of the values.
                List<HolderInteraction> interactions = new ArrayList<>(mInteractionMap.values());
                if (interactions != null) {
                    for (HolderInteraction item : interactions) {
                        if (item != null && item.isLoadSuccess()) {
                            isSuccess = true;
                            break;
                        }
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Needs a slot id and counts only state 1 as ready.
     */
    private boolean hasCacheSuccessSplash(String slotId) {
        boolean isLoadSuccess = false;
        if (!mSplashHashMap.isEmpty() && !TextUtils.isEmpty(slotId)) {
            HolderSplash holderSplash = mSplashHashMap.get(slotId);
            if (holderSplash != null && holderSplash.getState() == 1) {
                isLoadSuccess = true;
            }
        }

        return isLoadSuccess;
    }

    /**
     * Same rules as the interstitial check: expiry evicts only on a slot lookup, and an empty slot
     * id accepts any loaded banner.
     */
    private boolean hasCacheSuccessBanner(String slotId) {
        boolean isSuccess = false;
        if (null != mBannerMap && mBannerMap.size() > 0) {
            if (!TextUtils.isEmpty(slotId)) {
                HolderBanner item = mBannerMap.get(slotId);
                if (item != null && item.isLoadSuccess()) {
                    if (item.isCacheAdExp()) {
                        mBannerMap.remove(slotId);
                        Log.d(CHANNEL, "banner ad:" + slotId + " is expired");
                    } else {
                        isSuccess = true;
                    }
                }
            } else {
                List<HolderBanner> banners = new ArrayList<>(mBannerMap.values());
                if (banners != null) {
                    for (HolderBanner item : banners) {
                        if (item != null && item.isLoadSuccess()) {
                            isSuccess = true;
                            break;
                        }
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Same rules for reward videos: a slot lookup evicts an expired entry, and an empty slot id
     * accepts any loaded one.
     */
    private boolean hasCacheSuccessRewardVideoAD(String slotId) {
        boolean isSuccess = false;
        if (null != mRewardMap && mRewardMap.size() > 0) {
            if (!TextUtils.isEmpty(slotId)) {
                HolderRewardVideo item = mRewardMap.get(slotId);
                if (item != null && item.isLoadSuccess()) {
                    if (item.isCacheAdExp()) {
                        mRewardMap.remove(slotId);
                        Log.d(CHANNEL, "reward ad:" + slotId + " is expired");
                    } else {
                        isSuccess = true;
                    }
                }
            } else {
                List<HolderRewardVideo> videoCollections = new ArrayList<>(mRewardMap.values());
                if (videoCollections != null) {
                    for (HolderRewardVideo item : videoCollections) {
                        if (item != null && item.isLoadSuccess()) {
                            isSuccess = true;
                            break;
                        }
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * A slot id is illegal only when null or empty; the type is ignored.
     */
    @Override
    public boolean checkSlotIdIllegal(String slotId, int type) {
        return TextUtils.isEmpty(slotId);
    }

    /**
     * SDK error codes and messages pass through unchanged.
     */
    @Override
    public Pair<Integer, String> convertSDKErrorCode(int errorCode, String msg) {
        return Pair.create(errorCode, msg);
    }

    /**
     * Network reconnection triggers nothing for this channel.
     */
    @Override
    public void onNetworkConnect() {
    }
}
