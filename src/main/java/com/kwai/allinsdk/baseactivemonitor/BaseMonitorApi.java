/*
 * Contract for a single reporting channel: setup from app credentials and channel, page lifecycle
 * hooks, login and pay reports, game-event reports, generic monitor events and permission results,
 * with hasInit exposing whether setup has happened.
 */
package com.kwai.allinsdk.baseactivemonitor;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public interface BaseMonitorApi {
    void onAppCreate(Context context,String appId,String appKey,String appName,String channel);

    void onMainActivityCreate(Activity activity);

    void onPageResume(Activity activity);

    void onPagePause(Activity activity);

    void onLoginSuccess(String openId, String registerChannel, boolean isNewUser);

    void onPaySuccess(ProductInfo productInfo);

    boolean hasInit();

    void reportCreateRole(String roleInfo);

    void reportUpdateLevel(int level);

    void reportRewardVideoShow();

    void reportGamePurchase(double purchaseAmount);

    void reportRetention(int day);

    /**
     * The channel type is an int id, like the CHANNEL_TYPE values in Constant that this package
     * assigns to MonitorModel channels.
     */
    int getChannelType();

    void onMonitorEvent(String action,JSONObject eventJSON);

    void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults);
}
