/*
 * Fetches live-streaming credentials for a logged-in game user from the login host and maps the
 * JSON reply into a LiveInfo. One instance is reached through getInstance. getLiveToken blocks on
 * a network GET and returns a LiveInfo even when it fails, using the result code to say why.
 */
package com.kwai.common.live;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.CommonConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttpRequest;
import com.kwai.common.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveTokenManger {

    private static final String TAG = "LiveTokenManger";

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created then and not when LiveTokenManger loads.
     */
    private static class LiveTokenMangerHolder {
        private static LiveTokenManger INSTANCE = new LiveTokenManger();
    }

    private LiveTokenManger() {

    }

    public static LiveTokenManger getInstance() {
        return LiveTokenMangerHolder.INSTANCE;
    }

    /**
     * 获取userId token ssecurity
     */
    public LiveInfo getLiveToken(Context context, String appId, String gameId, String gameToken, boolean isLiveGame) {
        LiveInfo liveInfo = new LiveInfo();
        // Any empty argument fails with -1001 before any network work is done.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
            liveInfo.setResultCode(-1001);
            return liveInfo;
        }
        // A null network type is treated as offline.
        if (NetworkUtil.getNetWorkType(context) == null) {
            liveInfo.setResultCode(-1000);
            return liveInfo;
        }

        String url;
        Map<String, String> params = new HashMap<>(3);
        //判断是否为直播游戏
        if (isLiveGame) {
            url = CommonConstant.getLoginHost() + "/game/live/token";
        } else {
            url = CommonConstant.getLoginHost() + "/game/watch-live/token";
        }
        params.put("app_id", appId);
        params.put("game_id", gameId);
        params.put("game_token", gameToken);

        String response = NetworkUtil.get(url, params, new KwaiHttpRequest().getDefaultHeaders());
        // An empty reply uses the same -10002 code as a parse failure, so callers cannot tell the
        // two apart.
        if (TextUtils.isEmpty(response)) {
            liveInfo.setResultCode(-10002);
            return liveInfo;
        }
        try {
            JSONObject result = new JSONObject(response);
            // A missing "result" defaults to 0, which counts as failure. The code and message are
            // copied whatever their value, so server error codes reach the caller unchanged.
            int resultCode = result.optInt("result", 0);
            String errorMsg = result.optString("error_msg");
            liveInfo.setResultCode(resultCode);
            liveInfo.setErrorMsg(errorMsg);
            // On any other result the user and certificate fields stay null and liveCertificate
            // stays false.
            if (resultCode == 1) {
                liveInfo.setUserId(result.optString("uid"));
                liveInfo.setServiceToken(result.optString("service_token"));
                liveInfo.setSsecurity(result.optString("ssecurity"));
                liveInfo.setUserIcon(result.optString("user_head"));
                liveInfo.setUserGender(result.optString("user_gender"));
                liveInfo.setUserName(result.optString("user_name"));
                liveInfo.setLiveCertificate(result.optBoolean("live_certificate", false));
                liveInfo.setCertificateUrl(result.optString("certificate_url", ""));
                liveInfo.setCertificateSid(result.optString("certificate_sid", ""));
                liveInfo.setCertificateToken(result.optString("certificate_token", ""));
                liveInfo.setCertificateKpn(result.optString("certificate_kpn", ""));
            }
        } catch (Throwable e) {
            // The catch overwrites any result code already set from the reply with -10002.
            Flog.e(TAG, " verificationGameToken " + e.toString());
            liveInfo.setResultCode(-10002);
            return liveInfo;
        }
        return liveInfo;
    }
}
