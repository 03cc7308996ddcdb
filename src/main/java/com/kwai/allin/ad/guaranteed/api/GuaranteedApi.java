/*
 * Implements the IAD channel contract for a fallback channel that serves only locally held videos.
 * Banner and interstitial loads fail at once, and loadAd, hasCacheSuccess and checkSlotIdIllegal
 * all return false. loadVideo and loadRewardVideo ask GuaranteedAD for an ad and park the result
 * in a holder map. The caller gets an ADHandler whose show call routes back to showVideoAd or
 * showRewardVideoAd. Each show removes its holder, so a loaded ad is shown at most once.
 * onAppCreate must run first, because it stores the Context that the loads and initWithActivity
 * use.
 */
package com.kwai.allin.ad.guaranteed.api;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.guaranteed.impl.GameApkDownloadManager;
import com.kwai.allin.ad.guaranteed.impl.GuaranteedAD;
import com.kwai.allin.ad.guaranteed.impl.GuaranteedRewardVideoAdListener;
import com.kwai.allin.ad.guaranteed.impl.GuaranteedVideoManager;
import com.kwai.allin.ad.guaranteed.impl.HolderRewardVideo;
import com.kwai.allin.ad.guaranteed.impl.IGuaranteedAD;
import com.kwai.allin.ad.guaranteed.impl.OnGuaranteedADVideListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.Map;

public class GuaranteedApi implements IAD {

    /**
     * Application context captured in onAppCreate; it stays null until then, and both loads and
     * initWithActivity pass it on as is.
     */
    private Context context;
    /**
     * Loaded reward videos; loadRewardVideo always stores under the fixed key "local", so this map
     * holds at most one entry.
     */
    private HashMap<String, HolderRewardVideo> mRewardMap = new HashMap<>();
    /**
     * Loaded plain videos keyed by the caller's slot id; an entry lives from a successful load
     * until showVideoAd removes it.
     */
    private HashMap<String, HolderRewardVideo> mVideoMap = new HashMap<>();


    @Override
    public void onAppCreate(Context context) {
        // Kept for later loads; the download engine is set up with the same context so
        // GameApkDownloadManager can create tasks afterwards.
        this.context = context;
        // 初始化可以放在application里面
        // 初始化App下载用的下载引擎
        FileDownloader.setup(context);
    }

    @Override
    public void initParam(Param param) {
    }

    @Override
    public void onNetworkConnect() {
        // Restarts APK downloads that were queued while the device was offline.
        GameApkDownloadManager.getInstance().onNetWorkConnect();
    }

    @Override
    public void initWithActivity(Activity activity) {
        // The activity argument is ignored; the video manager is initialized with the context from
        // onAppCreate, so that call must come first.
        GuaranteedVideoManager.getInstance().init(context);
    }

    @Override
    public String getSDKVersion() {
        return "0.0.1";
    }

    @Override
    public boolean isInit() {
        // Reports ready regardless of whether onAppCreate or initWithActivity has run.
        return true;
    }


    @Override
    public String getSDKChannel() {
        return "guaranteed";
    }

    @Override
    public void loadBanner(final int callFrom, final String slotId, final Map<String, Object> extras, final OnADListener listener) {
        if (listener != null) {
            // Fails synchronously with code 103 and a null handler; the listener callback is the
            // only signal the caller receives.
            listener.onAdDidLoad(0, 0, "", "", 103, " loaderBanner interface not support ad type:0  only support 3", null);
        }
    }

    @Override
    public boolean showBannerAd(String slotId, Activity activity) {
        return false;
    }

    @Override
    public void loadInterstitial(final int callFrom, final String slotId, final Map<String, Object> extras, final OnADListener listener) {
        if (listener != null) {
            listener.onAdDidLoad(1, 0, "", "", 103, " loadInterstitial interface not support ad type:1  only support 3", null);
        }
    }

    @Override
    public boolean showInterstitialAd(String slotId, Activity activity) {
        return false;
    }

    @Override
    public boolean hasCacheSuccess(String slotId, int adType) {
        return false;
    }


    @Override
    public void loadVideo(final int callFrom, final String slotId, final Map<String, Object> extras, final OnADVideoListener listener) {
        // Type 2 is used for every report and callback in this method; a null listener yields
        // empty seq, position and scene and a zero timestamp.
        Statistics.reportLoadStartFromGameToAllin(getSDKChannel(), slotId, 2, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(),listener == null ? "" : listener.getScene());
        // The handler keeps slotId as mSlotId, so a later show through it reaches showVideoAd for
        // the same slot.
        final ADHandler handler = new ADHandler(slotId, getSDKChannel(), callFrom, 2, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> extraData) {
                GuaranteedApi.this.showVideoAd(mSlotId, activity);
            }
        };
        // Cache hit: a video loaded earlier for this slot but not yet shown is reused instead of
        // loading again.
        HolderRewardVideo tempRewardView = mVideoMap.get(slotId);
        if (tempRewardView != null) {
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, getSDKChannel(), tempRewardView.slotId, 0, "success", handler);
            }
            // The holder now records a wrapper around the newest caller's listener instead of the
            // one from the original load.
            tempRewardView.onADRewardListener = new OnGuaranteedADVideListener(listener);
            // Only this cache-hit path reports a result to the game; the load path below reports
            // failures only.
            Statistics.reportResultFromAllinToGame(getSDKChannel(), slotId, 2, callFrom, true, listener==null?"":listener.getSeq(),  listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(),listener == null ? "" : listener.getScene());
        } else {
            // GuaranteedAD answers before returning: it calls either onLoadError or onLoaded,
            // depending on whether the video manager has info.
            GuaranteedAD.loadRewardVideo(context, new GuaranteedRewardVideoAdListener() {
                @Override
                public void onLoadError(int errCode, String msg) {
                    if (listener != null) {
                        // Code 101, with the channel's code and message converted to JSON by
                        // AppUtil.
                        listener.onAdDidLoad(2, callFrom, getSDKChannel(), slotId, 101, AppUtil.getErrorMsgAsJSON(errCode, msg), null);
                    }
                    Statistics.reportFailureFromChannelToAllin(getSDKChannel(), slotId, 2, callFrom,  listener==null?"":listener.getSeq(), listener==null?"":listener.getPosition(),listener==null?0:listener.getStartTimestamp(),listener == null ? "" : listener.getScene());
                }

                @Override
                public void onLoaded(IGuaranteedAD ad) {
                    HolderRewardVideo holderRewardVideo = new HolderRewardVideo(ad, slotId, new OnGuaranteedADVideListener(listener));
                    // Stored before notifying the caller, so a show issued as soon as onAdDidLoad
                    // arrives finds the holder.
                    mVideoMap.put(slotId, holderRewardVideo);
                    if (listener != null) {
                        listener.onAdDidLoad(2, callFrom, getSDKChannel(), slotId, 0, "success", handler);
                    }
                }

                @Override
                public void onAdShow() {
                    // Show, close and completion events arrive later, through GuaranteedAD's
                    // per-show sequence map while the video activity runs.
                    if (listener != null) {
                        listener.onAdDidShow(2, callFrom, getSDKChannel(), slotId);
                    }
                }

                @Override
                public void onAdClose() {
                    if (listener != null) {
                        listener.onAdDidClose(2, callFrom, getSDKChannel(), slotId);
                    }
                }

                // Plain video drops reward events; only loadRewardVideo forwards them.
                @Override
                public void onAdReward() {
                }

                @Override
                public void onAdComplete() {
                    if (listener != null) {
                        listener.onAdDidCompletion(slotId, 2, callFrom, getSDKChannel(), 0, "success");
                    }
                }

            });
        }
    }

    @Override
    public boolean showVideoAd(String slotId, Activity activity) {
        // remove rather than get consumes the ad, so a second show for the same slot returns false
        // until loadVideo runs again.
        HolderRewardVideo tempRewardView = mVideoMap.remove(slotId);
        if (tempRewardView != null) {
            // Starts the video activity; events then go to the listener that was given to
            // GuaranteedAD at load time.
            tempRewardView.guaranteedAD.showRewardVideoAD(activity);
            return true;
        }
        return false;
    }

    @Override
    public void loadRewardVideo(final int callFrom, final String sslotId, Map<String, Object> extra, final OnADRewardListener listener) {
        // The sslotId argument is not used; every report, handler and map entry uses "local", so
        // all reward slots share one cached ad.
        Statistics.reportLoadStartFromGameToAllin(getSDKChannel(),"local",3,callFrom,listener==null?"":listener.getSeq(),listener==null?"":listener.getPosition(),listener==null?0:listener.getStartTimestamp(),listener == null ? "" : listener.getScene());
        final ADHandler handler = new ADHandler("local", getSDKChannel(), callFrom, 3,listener==null?"":listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> extraData) {
                // mSlotId is "local" here, the only key under which showRewardVideoAd can find a
                // holder.
                GuaranteedApi.this.showRewardVideoAd(mSlotId, activity);
            }
        };
        // Cache hit on the single shared entry; the stored listener is replaced with the new
        // caller's unwrapped listener.
        HolderRewardVideo tempRewardView = mRewardMap.get("local");
        if (tempRewardView != null) {
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, getSDKChannel(), tempRewardView.slotId, 0, "success", handler);
            }
            tempRewardView.onADRewardListener = listener;
            Statistics.reportResultFromAllinToGame(getSDKChannel(),"local",3,callFrom,true,listener==null?"":listener.getSeq(),listener==null?"":listener.getPosition(),listener==null?0:listener.getStartTimestamp(),listener == null ? "" : listener.getScene());

        } else {
            GuaranteedAD.loadRewardVideo(context, new GuaranteedRewardVideoAdListener() {
                @Override
                public void onLoadError(int errCode, String msg) {
                    if (listener != null) {
                        listener.onAdDidLoad(3, callFrom, getSDKChannel(), "local", 101, AppUtil.getErrorMsgAsJSON(errCode, msg), null);
                    }
                    Statistics.reportFailureFromChannelToAllin(getSDKChannel(),"local", 3, callFrom,listener==null?"":listener.getSeq(),listener==null?"":listener.getPosition(),listener==null?0:listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                }

                @Override
                public void onLoaded(IGuaranteedAD ad) {
                    // Unlike loadVideo, the listener is stored as is, without the
                    // OnGuaranteedADVideListener wrapper.
                    HolderRewardVideo holderRewardVideo = new HolderRewardVideo(ad, "local", listener);
                    mRewardMap.put("local", holderRewardVideo);
                    if (listener != null) {
                        listener.onAdDidLoad(3, callFrom, getSDKChannel(), "local", 0, "success", handler);
                    }
                }

                @Override
                public void onAdShow() {
                    if (listener != null) {
                        listener.onAdDidShow(3, callFrom, getSDKChannel(), "local");
                    }
                }

                @Override
                public void onAdClose() {
                    if (listener != null) {
                        listener.onAdDidClose(3, callFrom, getSDKChannel(), "local");
                    }
                }

                @Override
                public void onAdReward() {
                    // Reward is reported with code 0 when the video activity signals it through
                    // GuaranteedAD.onADReward.
                    if (listener != null) {
                        listener.onAdDidReward(callFrom, getSDKChannel(), "local", 0, "success");
                    }

                }

                @Override
                public void onAdComplete() {
                    if (listener != null) {
                        listener.onAdDidCompletion("local", 3, callFrom, getSDKChannel(), 0, "success");
                    }
                }

            });
        }
    }

    @Override
    public boolean showRewardVideoAd(String slotId, Activity activity) {
        // Consumes the holder so each loaded reward video shows once; only the slot id "local" can
        // match, and the handler always passes it.
        HolderRewardVideo tempRewardView = mRewardMap.remove(slotId);
        if (tempRewardView != null) {
            tempRewardView.guaranteedAD.showRewardVideoAD(activity);
            return true;
        }
        return false;
    }

    @Override
    public boolean loadAd(String slotId, int adType, ADCell adCell) {
        return false;
    }

    @Override
    public Pair<Integer, String> convertSDKErrorCode(int code, String message) {
        // Channel error codes and messages are passed through unchanged.
        return Pair.create(code, message);
    }


    @Override
    public boolean checkSlotIdIllegal(String appId, int adType) {
        return false;
    }
}
