/*
 * Contract that each ad provider implements: setup, load and show for four ad types, cache and
 * slot checks, and conversion of provider error codes. Loads report through listener callbacks,
 * while shows return a boolean at once. The nested DEFAULT class is the fallback: it reports
 * itself as not initialized, fails every show and cache check, and answers each load immediately
 * with error 102, so callers still get a callback when no provider is present. Its load methods
 * pass ad types 0 to 3 for banner, interstitial, video and reward video.
 */
package com.kwai.allin.ad.base;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;

import java.util.Map;

public interface IAD {

    @Deprecated
    void onAppCreate(Context context);
    void initParam(Param params);

    void initWithActivity(Activity activity);

    boolean isInit();

    /**
     * DEFAULT returns false for every slot and type.
     */
    boolean loadAd(String slotId, int type, ADCell adCell);

    String getSDKVersion();

    String getSDKChannel();

    boolean checkSlotIdIllegal(String slotId , int adType);

    void loadBanner(int callFrom, String slotId, Map<String, Object> map, OnADListener onADListener);

    boolean showBannerAd(String slotId, Activity context);

    void loadInterstitial(int callFrom, String slotId, Map<String, Object> map, OnADListener onADListener);

    boolean showInterstitialAd(String slotId,Activity context);

    void loadVideo(int callFrom, String slotId, Map<String, Object> map, OnADVideoListener onADVideoListener);

    boolean showVideoAd(String slotId,Activity context);

    void loadRewardVideo(int callFrom, String slotId, Map<String, Object> map, OnADRewardListener onADRewardListener);

    boolean showRewardVideoAd(String slotId,Activity context);

    boolean hasCacheSuccess(String slotId, int adType);

    /**
     * Maps a provider error into a code and message pair; DEFAULT passes both through unchanged,
     * so (5, "x") stays (5, "x").
     */
    Pair<Integer, String> convertSDKErrorCode(int code, String msg);

    void onNetworkConnect();

    /**
     * No-op implementation whose every load fails through its listener and every query answers
     * negatively.
     */
    public final static class DEFAULT implements IAD{

        @Override
        public void onAppCreate(Context context) {

        }

        @Override
        public void initParam(Param params) {

        }

        @Override
        @Deprecated
        public void initWithActivity(Activity activity) {

        }

        @Override
        public boolean isInit() {
            // Never reports as initialized, whatever setup calls came before.
            return false;
        }

        @Override
        public boolean loadAd(String slotId, int type, ADCell adCell) {
            return false;
        }

        @Override
        public String getSDKVersion() {
            // Reports version "0" and an empty channel.
            return "0";
        }

        @Override
        public String getSDKChannel() {
            return "";
        }

        @Override
        public boolean checkSlotIdIllegal(String slotId, int adType) {
            return false;
        }

        // ad type 0 = banner; error code 102 = plugin missing
        @Override
        public void loadBanner(int callFrom, String slotId, Map<String, Object> map, OnADListener onADListener) {
            if (onADListener != null) {
                // The two empty strings and the trailing null fill the remaining callback
                // arguments; a null listener means the failure is silently dropped.
                onADListener.onAdDidLoad(0, callFrom, "", "", 102, "Plugins do not exist", null);
            }
        }

        @Override
        public boolean showBannerAd(String slotId, Activity context) {
            return false;
        }

        @Override
        public void loadInterstitial(int callFrom, String slotId, Map<String, Object> map, OnADListener onADListener) {
            if (onADListener != null) {
                // Same failure as the banner load, reported with ad type 1.
                onADListener.onAdDidLoad(1, callFrom, "", "", 102, "Plugins do not exist", null);
            }
        }

        @Override
        public boolean showInterstitialAd(String slotId,Activity context) {
            return false;
        }

        @Override
        public void loadVideo(int callFrom, String slotId, Map<String, Object> map, OnADVideoListener onADVideoListener) {
            if (onADVideoListener != null) {
                // Reported with ad type 2 through the video listener.
                onADVideoListener.onAdDidLoad(2, callFrom, "", "", 102, "Plugins do not exist", null);
            }
        }

        @Override
        public boolean showVideoAd(String slotId,Activity context) {
            return false;
        }

        @Override
        public void loadRewardVideo(int callFrom, String slotId, Map<String, Object> map, OnADRewardListener onADRewardListener) {
            if (onADRewardListener != null) {
                // Reported with ad type 3 through the reward listener.
                onADRewardListener.onAdDidLoad(3, callFrom, "", "", 102, "Plugins do not exist", null);
            }
        }

        @Override
        public boolean showRewardVideoAd(String slotId,Activity context) {
            return false;
        }

        @Override
        public boolean hasCacheSuccess(String slotId, int adType) {
            // Nothing is ever cached, so this is false for any slot and type.
            return false;
        }

        @Override
        public Pair<Integer, String> convertSDKErrorCode(int code, String msg) {
            return Pair.create(code, msg);
        }

        @Override
        public void onNetworkConnect() {

        }
    }
}
