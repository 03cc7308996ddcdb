/*
 * Turns ad-channel SDK callbacks for load, show, click and close into reported log events, then
 * hands each one to a subclass through the abstract on* methods. Each onAdDid* method builds a map
 * of channel, slot, source, type, seq and scene and sends it with Log.report. It then posts the
 * matching abstract callback to ADApi's main handler, so subclasses receive these callbacks there
 * rather than on the SDK's calling thread. Show and close share state: onAdDidShow records the
 * play start time and re-arms close handling. onAdDidClose then acts once per show: it either
 * computes the play duration or, when no show was recorded, reports error 108 and an exposure
 * exception. The seq, position, startTimestamp and scene values set by callers are attached to
 * every report.
 */
package com.kwai.allin.ad;

import android.util.Pair;

import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.loadstrategy.IADSelectStrategy;
import com.kwai.allin.ad.loadstrategy.RewardVideoCloseWithoutShowExceptionManager;
import com.kwai.allin.ad.netspeed.NetSpeedManager;
import com.kwai.allin.ad.preload.ADPreloadManager;

import java.util.HashMap;
import java.util.Map;

public abstract class OnADListener {
    /**
     * Read only by onAdDidLoad; when true, a failed load of type 3 is reported even if a channel
     * switch was requested.
     */
    protected boolean loadHasTimeOut;
    protected boolean needSwitchChannelRequest;
    protected String seq = "";
    protected String position;
    protected long startTimestamp;
    protected String scene = "";

    /**
     * For adType 3 the channel implementation's convertSDKErrorCode may rewrite code and msg; the
     * originals are kept when there is no implementation or the result is null. Code 0 reports a
     * load result and code 102 reports nothing. Any other code reports a failure plus
     * Statistics.reportShowError, unless that is suppressed below. onAdLoad is posted to the main
     * handler for every code, carrying the converted values.
     */
    public final void onAdDidLoad(final int adType, final int callFrom, final String channel, final String id,
                                  int code, String msg, final ADHandler handler) {
        Log.d("ad", "call load finish => channel:" + channel + "/id:" + id + "/code:" + code + "/msg:" + msg + "/handler:" + handler);
        boolean needReportLog = true;
        if (adType == 3) {
            if (ADApi.getApi().getAllChannelImpl() != null && ADApi.getApi().getAllChannelImpl().get(channel) != null) {
                Pair<Integer, String> codeResult = ADApi.getApi().getAllChannelImpl().get(channel).convertSDKErrorCode(code, msg);
                if(codeResult != null){
                    code = codeResult.first;
                    msg = codeResult.second;
                }
            }
            // a failed load that may still switch to another channel is not reported
            if (callFrom != 3 && !loadHasTimeOut && needSwitchChannelRequest && code != 0) {
                // For example, code 5 with callFrom 1, no timeout and needSwitchChannelRequest set
                // skips both failure reports, but the subclass still receives onAdLoad with code
                // 5.
                needReportLog = false;
            }
        }
        Log.d("ad", "call load finish by convert => channel:" + channel + "/id:" + id + "/code:" + code + "/msg:" + msg + "/handler:" + handler);

        Map<String, String> map = new HashMap<>();
        map.put("ad_product", channel);
        map.put("ad_slot", id);
        map.put("error_code", code + "");
        map.put("error_msg", msg + "");
        map.put("ad_source", callFrom + "");
        map.put("ad_type", adType + "");
        map.put("seq", seq + "");
        map.put("ad_game_scene", getScene() + "");

        if(code == 0){
            Log.report("allin_sdk_ad_load_result", map);
        }else if(code != 102 && needReportLog){
            Log.report("allin_sdk_ad_load_failure", map);
            Statistics.reportShowError(channel, id, adType, callFrom, code, msg + "", seq, position, startTimestamp, getScene());
        }

        // code and msg are reassigned above, so the anonymous Runnable needs these effectively
        // final copies to capture them.
        final int finalCode = code;
        final String finalMsg = msg;
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onAdLoad(channel, id, finalCode, finalMsg, handler);
            }
        });
    }

    /**
     * Clears the ADControl entry for this slot and re-arms close handling before reporting, so a
     * close after this show is processed again. Preload, selection strategy, reward-close tracking
     * and exposure counting are notified synchronously, while onAdShow runs later on the main
     * handler.
     */
    public final void onAdDidShow(final int adType, final int callFrom, final String channel, final String id) {
        Log.d("ad", "call show => channel:" + channel + "/id:" + id);
        ADControl.clear(id);
        mIsCallClose = false;
        Map<String, String> map = new HashMap<>();
        map.put("ad_product", channel);
        map.put("ad_slot", id);
        map.put("ad_source", callFrom + "");
        map.put("ad_type", adType + "");
        map.put("seq", seq + "");
        map.put("ad_game_scene", getScene() + "");
        Log.report("allin_sdk_ad_show", map);
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onAdShow(channel, id);
            }
        });
        ADPreloadManager.onADShow(adType);
        // onAdDidClose uses this time to tell a shown ad from a close without a show and to
        // compute the play duration.
        mPlayVideoTime = System.currentTimeMillis();
        IADSelectStrategy.getInstance().onADExposureSuccess(channel, adType, id);
        RewardVideoCloseWithoutShowExceptionManager.onShow(channel, adType);
        ADExposeLimitManager.getInstance().addAdExposedNum(adType);
    }

    /**
     * Only reports and forwards; it changes none of the show/close state.
     */
    public final void onAdDidClick(final int adType, final int callFrom, final String channel, final String id) {
        Log.d("ad", "call click => channel:" + channel + "/id:" + id);
        Map<String, String> map = new HashMap<>();
        map.put("ad_product", channel);
        map.put("ad_slot", id);
        map.put("ad_source", callFrom + "");
        map.put("ad_type", adType + "");
        map.put("seq", seq + "");
        map.put("ad_game_scene", getScene() + "");
        Log.report("allin_sdk_ad_click", map);
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onAdClick(channel, id);
            }
        });
    }

    /**
     * Set by the first onAdDidClose and cleared by onAdDidShow, so repeated close callbacks for
     * one show are ignored.
     */
    private boolean mIsCallClose;
    /**
     * Stays at the field default 0 until onAdDidShow runs on this listener instance.
     */
    private long mPlayVideoTime;

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public final void onAdDidClose(final int adType, final int callFrom, final String channel, final String id) {
        Log.d("ad", "call close => channel" + channel + "/" + id + "/" + mIsCallClose);
        if (mIsCallClose) {
            return;
        }
        mIsCallClose = true;
        Map<String, String> map = new HashMap<>();
        map.put("ad_product", channel);
        map.put("ad_slot", id);
        map.put("ad_source", callFrom + "");
        map.put("ad_type", adType + "");
        map.put("seq", seq + "");
        map.put("ad_game_scene", getScene() + "");
        // Zero means onAdDidShow never ran on this listener. The close is then treated as an
        // exposure failure: error 108 is reported, the strategy and reward-close managers are told
        // of an exception, and a network speed test is started.
        if (0 == mPlayVideoTime) {
            map.put("ad_play_duration", "UNKNOWN");
            Statistics.reportShowError(channel, id, adType, callFrom, 108, ADCode.code2msg(108), seq, position, startTimestamp, getScene());
            IADSelectStrategy.getInstance().onADExposureException(channel, adType, id);
            NetSpeedManager.getInstance().tryStartNetSpeedTest();
            RewardVideoCloseWithoutShowExceptionManager.onException(channel, adType);
        } else {
            // For example, a show at 1000 ms and a close at 31000 ms report an ad_play_duration of
            // "30000".
            map.put("ad_play_duration", (System.currentTimeMillis() - mPlayVideoTime) + "");
            IADSelectStrategy.getInstance().onADExposureSuccess(channel, adType, id);
            RewardVideoCloseWithoutShowExceptionManager.onShow(channel, adType);
        }
        Log.report("allin_sdk_ad_close", map);
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The slot is unregistered on the main handler just before the subclass sees
                // onAdClose.
                LifeUtil.getInstance().unRegister(id);
                onAdClose(channel, id);
            }
        });
        // Runs synchronously, so the preload manager may be notified before the posted onAdClose
        // runs.
        ADPreloadManager.onADShowComplete(adType);
    }

    public String getSeq() {
        // Concatenating with "" turns a null seq into the string "null" instead of returning null.
        return seq + "";
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Every report appends "" to this value, so a null scene shows up as "null" in the
     * ad_game_scene field.
     */
    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * The four abstract callbacks are only invoked through Runnables posted to ADApi's main
     * handler by the final onAdDid* methods above.
     */
    public abstract void onAdLoad(String channel, String id, int code, String msg, ADHandler handler);

    public abstract void onAdShow(String channel, String id);

    public abstract void onAdClose(String channel, String id);

    public abstract void onAdClick(String channel, String id);
}
