/*
 * Decides at startup whether to show a splash ad and, if so, starts loading it. run checks the
 * show flag, the stored splash channel and the exposure limits, and picks the channel's ad
 * implementation. It then creates a SplashContain, registers it with BaseHolderSplash and loads
 * the ad with listener. listener forwards only the load result to that SplashContain; the other
 * callbacks just log. The channel, app id and slot id it reads are the ones ConfigTask.checkSplash
 * stored.
 */
package com.kwai.allin.ad.auto.task;

import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.activity.SplashContain;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.holder.BaseHolderSplash;

public class SplashTask implements Runnable {

    /**
     * Assigned in run before loadAd, so listener's onAdLoad finds it set.
     */
    private SplashContain splashContain;
    private OnADSceneListener listener = new OnADSceneListener() {
        @Override
        public void onAdReward(String channel, String slotId, int result, String msg) {

        }

        @Override
        public void onAdCompletion(String channel, int result, String msg) {
            Log.d("splash", "task:onAdCompletion");
        }

        @Override
        public void onAdLoad(String channel, String slotId, int result, String msg, ADHandler handler) {
            Log.d("splash", "task:onAdLoad:");
            // A result of 0 counts as success, which cancels the container's five-second timeout;
            // any other value leaves that timeout running.
            splashContain.onAdLoad(result == 0);
        }

        @Override
        public void onAdShow(String channel, String slotId) {
            Log.d("splash", "task:onAdShow");
        }

        @Override
        public void onAdClick(String channel, String slotId) {
            Log.d("splash", "task:onAdClick");
        }

        @Override
        public void onAdClose(String channel, String slotId) {
            Log.d("splash", "task:onAdClose");
        }
    };

    @Override
    public void run() {
        Log.d("splash", "splash task start");
        // 是否可展示
        String showSplash = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_show");
        // An unset flag allows the splash; otherwise Boolean.valueOf accepts only "true" in any
        // letter case, so any other stored text blocks it.
        if (TextUtils.isEmpty(showSplash) || Boolean.valueOf(showSplash)) {
            String channel = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_channel");
            // Nothing is stored here until ConfigTask has found a channel with a splash id, and
            // TaskManager runs this task before ConfigTask, so a first start finds no channel.
            if (TextUtils.isEmpty(channel)) {
                Log.d("splash", "get local channel fail");
            } else if (ADExposeLimitManager.getInstance().isReachExposureLimit(4)) {
                Log.d("splash", "开屏广告超过曝光限制....");
            } else if (ADExposeLimitManager.getInstance().isInIntervalRange(4)) {
                Log.d("splash", "开屏广告曝光太频繁....");
            } else {
                String slotId = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_params");
                // The stored channel becomes the default, so currentAdImpl returns that channel's
                // implementation, or null when none is registered.
                ADApi.getApi().setDefault(channel);
                IAD ad = ADApi.getApi().currentAdImpl(4);
                if (ad == null) {
                    Log.d("splash", "task fail channel is null");
                } else {
                    slotId = ADApi.fixId(slotId, ad, 4);
                    if (TextUtils.isEmpty(slotId)) {
                        Log.d("splash", "get params load fail");
                    } else {
                        // Created only after every check has passed, because its constructor
                        // registers lifecycle callbacks and starts the timeout.
                        splashContain = new SplashContain();
                        BaseHolderSplash.addPlash(splashContain);
                        // An SDK that is not yet initialised is set up from the params map or,
                        // failing that, from the app id stored by checkSplash; the stored app name
                        // fills extra only when extra is empty.
                        if (!ad.isInit()) {
                            Param param = ADApi.getApi().getChannelParams(ad.getSDKChannel());
                            if (param == null) {
                                String appId = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_app_id");
                                Log.d("splash", "appid:" + appId);
                                param = new Param(appId, ad.getSDKChannel());
                            }
                            String extra = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_base_params_name");
                            if (TextUtils.isEmpty(param.getExtra())) {
                                param.setExtra(extra);
                            }
                            ad.initParam(param);
                        } else {
                            Log.d("splash", "init:" + ad.isInit());
                        }

                        ADCell cell = ADControl.createCell(slotId, 4, 0, channel, listener);
                        ad.loadAd(slotId, 4, cell);
                        Log.d("splash", String.format("task run with channel:%s slotId:%s", channel, slotId));
                    }
                }
            }
        } else {
            Log.d("splash", "can not show with game");
        }
    }
}
