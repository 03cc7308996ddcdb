/*
 * Static facade for the certification module. It records the context and channel info from init,
 * keeps a de-duplicated list of CertificationCallback listeners, and caches CertificationResponse
 * objects per game id. Login, logout and the anti-addiction takeover calls are forwarded to the
 * AntiAddictionSystem singleton. onLogOut drops the cached response for the game id before
 * stopping anti-addiction timing.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.login.GameToken;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CertificationGlobalData {
    private static Context sContext;

    // 做缓存用户实名信息
    private static Map<String, CertificationResponse> sUserCetificationMap = new HashMap<>();

    public static String sChannelName = "";
    public static String sChannelSdkVersion = "";

    /**
     * Copy-on-write lets callers iterate the list returned by getCertificationCallbackList while
     * others register. The synchronized methods keep the contains-then-add check whole, so a
     * callback is never added twice.
     */
    private static CopyOnWriteArrayList<CertificationCallback> certificationCallbackList =
            new CopyOnWriteArrayList<CertificationCallback>();

    public static void init(Context context, String channelName,
            String channelSdkVerion) {
        sContext = context;
        sChannelName = channelName;
        sChannelSdkVersion = channelSdkVerion;
    }

    public static synchronized void registerCertificationCallback(CertificationCallback certificationCallback) {
        if (certificationCallback != null && !certificationCallbackList.contains(certificationCallback)) {
            certificationCallbackList.add(certificationCallback);
        }

    }

    public static synchronized void unRegisterCertificationCallback(CertificationCallback certificationCallback) {
        if (certificationCallback != null ) {
            certificationCallbackList.remove(certificationCallback);
        }
    }

    /**
     * Returns the live list itself, not a copy, so changes made through it alter registration.
     */
    public static List<CertificationCallback> getCertificationCallbackList() {
        return certificationCallbackList;
    }


    public static void putUserCertificationResponse(String gameId, CertificationResponse response) {
        if (!TextUtils.isEmpty(gameId) && response != null) {
            sUserCetificationMap.put(gameId, response);
        }
    }

    /**
     * An empty game id still stops anti-addiction timing; only the cache removal is skipped.
     */
    public static void onLogOut(String gameId) {
        if (!TextUtils.isEmpty(gameId)) {
            sUserCetificationMap.remove(gameId);
        }
        AntiAddictionSystem.getInstance().onLogout();
    }

    public static void onLogin(String appId, GameToken gameToken) {
        AntiAddictionSystem.getInstance().onLogin(appId, gameToken);
    }

    public static Context getContext() {
        return sContext;
    }




    public static void setGamingStatusCallBack(GameAntiAddictListener gamingStatusCallBack) {
        AntiAddictionSystem.getInstance().setGamingStatusCallBack(gamingStatusCallBack);
    }

    public static GameAntiAddictListener getGamingStatusCallBack() {
        return AntiAddictionSystem.getInstance().getGamingStatusCallBack();
    }


    public static void setAnonymousBindAccountListener(AnonymousBindAccountListener accountListener) {
        AntiAddictionSystem.getInstance().setBindAccountListener(accountListener);
    }



    // --------------------------------------防沉迷接管接口----------------------------------------


    public static void enableCustomUI(boolean customUI) {
        AntiAddictionSystem.getInstance().enableCustomUI(customUI);
    }

    public static void syncAntiAddictStatus() {
        AntiAddictionSystem.getInstance().syncAntiAddictStatus();
    }

    /**
     * AntiAddictionSystem reads this flag at each login, logout and sync, so it takes effect for
     * later calls only.
     */
    public static void takeOverAntiAddictRequest(boolean takeOverAntiAddictRequest) {
        AntiAddictionSystem.getInstance().takeOverAntiAddictRequest(takeOverAntiAddictRequest);
    }

    /**
     * A null value is ignored. Other values reach the game listener and UI on the main thread.
     */
    public static void setAntiAddictResponse(AddictionInfo addictionInfo) {
        AntiAddictionSystem.getInstance().setAddictionInfoResponse(addictionInfo);
    }
}
