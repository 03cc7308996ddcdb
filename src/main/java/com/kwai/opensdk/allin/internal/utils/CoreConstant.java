/*
 * Holds shared string keys, the SDK version string, debug and monitor flags, a request-code
 * counter and builders for server endpoint URLs. Most endpoints are built on getUserHost, whose
 * host follows KwaiGameConstant.isUserTest. Because every URL is computed on each call rather than
 * stored, a change to those flags shows up in the next URL requested.
 */
package com.kwai.opensdk.allin.internal.utils;

import com.kwai.common.KwaiGameConstant;

import java.util.concurrent.atomic.AtomicInteger;

public class CoreConstant {

    public static final String KEY_CHECK_OPEN = "kwai_check_open";
    public static final String KEY_LOCAL_GLOBAL_ID = "allin_sdk_gid";
    public static final String KEY_PRIVATE_KEY = "private_key";
    public static final String KEY_APP_ID = "kwai_app_id";
    public static final String GAME_ACCOUNT_ID = "game_account_id";
    public static final String KWAI_IMEI = "imei";
    public static final String KWAI_ANDROID_ID = "kwai_device_id";
    public static final String ALLIN_SDK_VERSION = "allin_sdk_version";
    public static final String CHANNEL_SDK_VERSION = "channel_sdk_version";
    public static final String GAME_EXTENSION = "game_extension";
    public static final int PUSH_ID_MAX = 20;

    public static final String VERSION = "1.14.7";
    /**
     * Public and not final, so any code can switch it at runtime.
     */
    public static boolean DEBUG = false;

    //  上报报警数据
    static boolean sNeedRealTimeUploadMonitor = true;

    public static void closeRealTimeUploadMonitor() {
        CoreConstant.sNeedRealTimeUploadMonitor = false;
    }
    /**
     * Starts at 1000 and rises by one per call. getAndIncrement gives concurrent callers distinct
     * values, for example 1000 and then 1001.
     */
    private static AtomicInteger sRequestCodeId = new AtomicInteger(1000);

    public static int getUniqueRequestCodeId() {
        return sRequestCodeId.getAndIncrement();
    }

    /**
     * 获取网络请求的地址，这里的host会根据isUserTest调整
     *
     * @return 请求host
     */
    public static String getUserHost() {
        // Picks one of two hosts on isUserTest and appends "/game/", so each path below is written
        // without a leading slash.
        return (KwaiGameConstant.isUserTest ? "https://api-staging.platform.example" : "https://api.platform.example") + "/game/";
    }

    public static String getActiveUrl() {
        return KwaiGameConstant.getAppHost() + "ad/active";
    }

    public static String getPayReport() {
        return KwaiGameConstant.getAppHost() + "ad/action/pay";
    }

    public static String getFriend() {
        return getUserHost() + "relation/friends";
    }

    public static String getFollow() {
        return getUserHost() + "relation/following";
    }

    public static String getUserInfo() {
        return getUserHost() + "user_info";
    }

    public static String getBindUrl() {
        // Ends in '?' so a query string can be appended directly.
        return getUserHost() + "bind?";
    }


    public static String getKsUserCenterUrlWithoutHasChange() {
        return getUserHost() + "web/app/user/center";
    }

    public static String getUploadUrl() {
        return getUserHost() + "upload?";
    }

    public static String getHasNewReplayUrl() {
        return getUserHost() + "feedback/has-new?";
    }

    public static String getLogSaveUrl() {
        return getUserHost() + "log?";
    }

    public static String getSensitiveUrl() {
        // Chooses the host from isFilter rather than isUserTest.
        String host = KwaiGameConstant.isFilter ? "https://api-staging.platform.example" : "https://api.platform.example";
        return host + "/game/sensitive/filter/client";
    }

    public static String getMonitorUrl() {
        // Uses the internal host whenever any of these five test flags is set, and the public
        // monitor host only when all are false.
        String host = (KwaiGameConstant.isMonitor || KwaiGameConstant.isUserTest || KwaiGameConstant.isPayTest || KwaiGameConstant.isPushTest || KwaiGameConstant.isFilter) ? "http://10.60.255.16:8015" : "https://monitor.platform.example";
        return host + "/rest/gamecloud/gw/monitor";
    }

    public static String getOpenUrl() {
        return getUserHost() + "relation/openid";
    }

    public static String getVoipUrl() {
        return getUserHost() + "chat-room/";
    }

    /**
     * 获取IDIP
     * @return
     */
    public static String getIDIPUrl() {
        return getUserHost() + "gift-pack/idip/record";
    }

    /**
     * 获取CDKEY
     * @return
     */
    public static String getCDKeyUrl() {
        return getUserHost() + "gift-pack/cdkey/exchange";
    }



}
