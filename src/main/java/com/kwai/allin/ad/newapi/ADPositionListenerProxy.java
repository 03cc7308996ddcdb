/*
 * Wraps a caller's OnADSceneListener so each ad SDK callback is re-posted onto the main handler,
 * filtered against a load timeout, and paired with timing statistics. The timeout Runnable,
 * exposed through getTimeoutRun, sets loadHasTimeOut; after that, callbacks from any channel other
 * than "guaranteed" are dropped, and load results are forwarded without showing. A failed load in
 * onAdLoad may retry once through another IAD, with this same proxy as the listener, so the
 * retry's result comes back here. A load that reaches tryShowAD cancels the timeout and, when a
 * handler exists, shows the ad on the main activity. showLoadingView puts up an optional loading
 * view, which load, show, completion and close callbacks remove.
 */
package com.kwai.allin.ad.newapi;

import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.DefaultADConfigManager;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.netspeed.NetSpeedManager;
import com.kwai.allin.ad.preload.ADPreloadManager;
import com.kwai.allin.ad.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

/**
 * 负责
 * 1、调用主动请求方法未返回、但是广告回来之后停止显示
 * 2、记录广告加载完成时间
 */

public class ADPositionListenerProxy extends OnADSceneListener {

    private static final String TAG = "ADPositionListenerProxy";
    /**
     * Wrapped listener; every forward checks it for null, so with no listener the proxy still
     * reports statistics but delivers nothing.
     */
    private OnADSceneListener mOnADSceneListener;

    /**
     * Passed to the fallback reload, statistics and onAdDidShow so they all report the same
     * request source.
     */
    private int mCallFrom;
    private int mAdType;

    /**
     * At most one loading view is held at a time, because showLoadingView removes the previous one
     * before creating another.
     */
    private LoadingView mLoadingView;

    /**
     * The flag is set before anything else, so callbacks posted to the main handler afterwards see
     * it as timed out. For ad type 3 with a local IAD, a reward video is loaded from it with this
     * proxy as listener. Its result arrives in onAdLoad's timed-out branch, where only a
     * "guaranteed" channel with a handler is still shown. Every other case reports error 109 to
     * the caller at once and drops the loading view.
     */
    private Runnable timeoutRun = new Runnable() {
        @Override
        public void run() {
            loadHasTimeOut = true;
            Log.v(TAG, "请求超时拉，回调超时处理");

            Map<String, String> extraParams = new HashMap<>();
            extraParams.put("error_code", "109");
            extraParams.put("error_msg", ADCode.code2msg(109));
            extraParams.put("ad_source", "" + mCallFrom);
            extraParams.put("ad_type", "" + mAdType);
            extraParams.put("seq", seq);

            NetSpeedManager.getInstance().tryStartNetSpeedTest();
            Statistics.reportTimeout("", "", mAdType, mCallFrom, seq, position, startTimestamp,
                    getScene());

            // 超时拉自家广告
            if (mAdType == 3 && ADApiV2.getInstance().getLocalIAD() != null) {
                ADApiV2.getInstance().getLocalIAD().loadRewardVideo(mCallFrom, "",
                        null, ADPositionListenerProxy.this);
            } else {
                if (mOnADSceneListener != null) {
                    mOnADSceneListener.onAdLoad("", "",
                            109,
                            ADCode.code2msg(109),
                            null);
                }
                dismissLoadingView();
            }
        }
    };

    /**
     * startTimestamp is taken here and is the base of every duration this proxy reports. The
     * needSwitchChannelRequest value allows at most one channel fallback in onAdLoad.
     */
    public ADPositionListenerProxy(OnADSceneListener listener,
                                   int callFrom,
                                   boolean needSwitchChannelRequest,
                                   String seq,
                                   int adType,
                                   String position) {
        mOnADSceneListener = listener;
        mCallFrom = callFrom;
        this.needSwitchChannelRequest = needSwitchChannelRequest;
        startTimestamp = System.currentTimeMillis();
        this.seq = seq;
        mAdType = adType;
        this.position = position;
    }

    @Override
    public void onAdReward(final String channel, final String slotId, final int code, final String msg) {
        //回调放到主线程执行
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                //回调给开发者之前，超时了就忽略
                if (loadHasTimeOut && !TextUtils.equals("guaranteed", channel)) {
                    return;
                }
                // Reward info is stored before the listener is called, even when no listener is
                // set.
                Statistics.storeLastCacheRewardInfo(channel, mAdType, getScene(), position, slotId,
                        seq, startTimestamp);
                if (mOnADSceneListener != null) {
                    mOnADSceneListener.onAdReward(channel, slotId, code, msg);
                }
            }
        });

    }

    @Override
    public void onAdCompletion(final String channel, final int code, final String msg) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                //回调给开发者之前，超时了就忽略
                if (loadHasTimeOut && !TextUtils.equals("guaranteed", channel)) {
                    return;
                }
                if (mOnADSceneListener != null) {
                    mOnADSceneListener.onAdCompletion(channel, code, msg);
                }
            }
        });
        // Unlike the forward above, the loading view is removed on the calling thread right away.
        dismissLoadingView();
    }

    @Override
    public void onAdLoad(final String channel,
                         final String slotId,
                         final int code,
                         final String msg,
                         final ADHandler adHandler) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The loading view goes first, so it is removed on every branch below, including
                // the timed-out ones.
                dismissLoadingView();

                //首先判断超时(拉超时不需要显示广告)
                if (!loadHasTimeOut) {
                    // Codes 0 and 106 count as success. Any other code is an error but still
                    // reaches tryShowAD unless a fallback load is started, so the caller gets
                    // onAdLoad with that error code.
                    if (code == 0 || code == 106) {
                        //加载成功
                    } else {
                        //加载错误，尝试拉起测速

                        NetSpeedManager.getInstance().tryStartNetSpeedTest();

                        //加载错误自动切换渠道广告重新加载

                        if (needSwitchChannelRequest) {

                            // Cleared before retrying, so when the retry's own error comes back
                            // through this proxy it cannot start a second fallback.
                            needSwitchChannelRequest = false;

                            IAD ad =
                                    ADApiV2.getInstance().getOtherIAD(mAdType, channel);
                            String newChannel = "";
                            // False when getOtherIAD gave null or no slot id was found. newChannel
                            // then stays "" and the report records an empty new channel.
                            boolean success = loadADByIAD(ad);
                            if (success) {
                                newChannel = ad.getSDKChannel();
                                Statistics.reportSwitchChannelWhenError(
                                        channel,
                                        newChannel,
                                        mAdType,
                                        slotId,
                                        mCallFrom,
                                        seq,
                                        position,
                                        startTimestamp,
                                        getScene()
                                );
                                // Skips tryShowAD, so the timeout is not cancelled and still
                                // bounds the retried load.
                                return;
                            }

                            //如果fallback也失败了，统一进行错误处理
                            ADPreloadManager.onADLoadError(mAdType);
                            Statistics.reportSwitchChannelWhenError(
                                    channel,
                                    newChannel,
                                    mAdType,
                                    slotId,
                                    mCallFrom,
                                    seq,
                                    position,
                                    startTimestamp,
                                    getScene()
                            );

                        } else {
                            //如果因为条件不满足，没有发起fallback(加载错误)，统一进行错误处理
                            ADPreloadManager.onADLoadError(mAdType);
                        }
                    }
                    tryShowAD(channel, slotId, code, msg, adHandler);

                } else {
                    // After the timeout, a "guaranteed" result with a handler is still shown. A
                    // "guaranteed" result without one is a failure of the last attempt and is
                    // reported as such.
                    if (TextUtils.equals("guaranteed", channel) && adHandler != null) {//内部广告成功，可以补充展示
                        tryShowAD(channel, slotId, code, msg, adHandler);
                    } else if (TextUtils.equals("guaranteed", channel) && adHandler == null) {
                        //内部广告失败

                        Statistics.reportRecordClickToLoadResultDuration(channel,
                                System.currentTimeMillis() - startTimestamp, seq,
                                getPosition());

                        ADPreloadManager.onADLoadError(mAdType);

                        if (mOnADSceneListener != null) {
                            mOnADSceneListener.onAdLoad(channel, slotId, code, msg, null);
                        }
                    } else {
                        //超时后只回调加载结果，不展示
                        if (mOnADSceneListener != null) {
                            // Results from other channels that arrive late are forwarded with a
                            // null handler, so even a loaded ad is never shown.
                            mOnADSceneListener.onAdLoad(channel, slotId, code, msg, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示广告
     */
    private void tryShowAD(String channel, String slotId, int code, String msg,
                           ADHandler adHandler) {
        // The duration is measured from construction. For example, a result 1800 ms after the
        // proxy was built reports 1800.
        Statistics.reportRecordClickToLoadResultDuration(channel,
                System.currentTimeMillis() - startTimestamp, seq, getPosition());

        if (mOnADSceneListener != null) {
            mOnADSceneListener.onAdLoad(channel, slotId, code, msg, adHandler);
        }

        // The timeout is cancelled here for error codes too, because an error result already
        // answers the request.
        ADApi.getMainHandler().removeCallbacks(timeoutRun);

        //是否需要尝试展示
        if (adHandler != null) {
            // Showing needs the main activity. Without it, the caller gets onAdDidShow with status
            // 3, the same as when show returns false.
            if (ADApi.getApi().getMainActivity() != null) {
                ADPreloadManager.onADShow(mAdType);
                if (TextUtils.equals("guaranteed", channel)) {
                    // Counts only successful loads from the "guaranteed" channel that reach the
                    // show step.
                    ADConfigManagerV2.getInstance().increaseHasLoadLocalADTimes();

                }
                boolean isSuccess = adHandler.show(ADApi.getApi().getMainActivity());
                //播放失败，回调直接给开发者
                if (!isSuccess) {
                    Log.e(TAG, "播放失败,广告位id 为:" + slotId);
                    if (mOnADSceneListener != null) {
                        mOnADSceneListener
                                .onAdDidShow(3, mCallFrom, channel,
                                        slotId);
                    }
                }

            } else {
                Log.e(TAG, " onAdLoad error mainActivity is null");
                if (mOnADSceneListener != null) {
                    mOnADSceneListener.onAdDidShow(3, mCallFrom, channel,
                            slotId);
                }
            }

        }
    }

    @Override
    public void onAdShow(final String channel, final String slotId) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (loadHasTimeOut && !TextUtils.equals("guaranteed", channel)) {
                    return;
                }
                if (mOnADSceneListener != null) {
                    mOnADSceneListener.onAdShow(channel, slotId);
                }

                // Recorded after forwarding, and only when the timeout check above let the
                // callback through.
                Statistics.reportRecordClickToShowDuration(channel,
                        System.currentTimeMillis() - startTimestamp, seq, getPosition());
            }
        });
        // As in onAdCompletion, this removal happens immediately rather than in the posted
        // Runnable.
        dismissLoadingView();
    }

    @Override
    public void onAdClick(final String channel, final String slotId) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (loadHasTimeOut && !TextUtils.equals("guaranteed", channel)) {
                    return;
                }
                if (mOnADSceneListener != null) {
                    mOnADSceneListener.onAdClick(channel, slotId);
                }
            }
        });
    }

    @Override
    public void onAdClose(final String channel, final String slotId) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (loadHasTimeOut && !TextUtils.equals("guaranteed", channel)) {
                    return;
                }
                if (mOnADSceneListener != null) {
                    mOnADSceneListener.onAdClose(channel, slotId);
                }
            }
        });
        dismissLoadingView();
    }

    /**
     * Returns the single instance this proxy holds. tryShowAD cancels it on the main handler by
     * identity, so it must be scheduled on that handler for the cancel to work.
     */
    public Runnable getTimeoutRun() {
        return timeoutRun;
    }

    /**
     * Turns off the one-time fallback in onAdLoad, so a later load error goes straight to error
     * handling.
     */
    public void updateNotNeedSwitchChannel() {
        needSwitchChannelRequest = false;
    }

    /**
     * Looks up the drift config for this position, using 0 for the second argument, and takes the
     * IAD's slot id from it. An empty slot id means nothing is loaded. The cell uses this proxy as
     * listener so the fallback result is filtered and reported the same way.
     */
    private boolean loadADByIAD(IAD ad) {
        boolean success = false;
        if (ad != null) {
            ADDriftV2 adDriftV2 = ADConfigManagerV2.getInstance().getADDriftV2(position, 0);
            String slotIdx = ADApiV2.getInstance().getSlotIdByAD(ad, mAdType, adDriftV2);
            if (!TextUtils.isEmpty(slotIdx)) {
                final ADCell adCell = ADControl.createCell(slotIdx, mAdType, 0, ad.getSDKChannel(),
                        ADPositionListenerProxy.this);

                ADApiV2.loadADByIAD(ad, adCell);
                success = true;
            }
        }
        return success;
    }

    /**
     * Returns "" when there is no wrapped listener, so statistics always get a non-null scene.
     */
    @Override
    public String getScene() {
        String scene = "";
        if (mOnADSceneListener != null) {
            scene = mOnADSceneListener.getScene();
        }
        return scene;
    }

    /**
     * Does nothing when custom UI is disabled or the ad type is neither 3 nor 2. When there is no
     * current activity, the old view is still removed and mLoadingView stays null.
     */
    public void showLoadingView(){
        if (DefaultADConfigManager.getInstance().disableCustomUI()) {
            return;
        }
        if (mAdType != 3 && mAdType != 2) {//仅类型3和2支持显示loading
            return;
        }

        if (mLoadingView != null){
            mLoadingView.removeSelf();
            mLoadingView = null;
        }

        if (LifeUtil.getInstance().getCurrentActivity() != null){
            mLoadingView = LoadingView.show(LifeUtil.getInstance().getCurrentActivity(),false);
        }
    }

    /**
     * Safe to call repeatedly: after the first removal the field is null and later calls do
     * nothing.
     */
    public void dismissLoadingView(){
        if (mLoadingView != null){
            mLoadingView.removeSelf();
            mLoadingView = null;
        }
    }
}
