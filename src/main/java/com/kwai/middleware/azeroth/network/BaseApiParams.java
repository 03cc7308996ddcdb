package com.kwai.middleware.azeroth.network;

import android.os.Build;
import android.text.TextUtils;

import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.InitCommonParams;

import java.util.HashMap;
import java.util.Map;

/**
 * The common parameters of every middleware API request, taken from the host's common params at
 * the time of the request: product, app version, system, channel, device and user.
 */
public class BaseApiParams {

    /**
     * Query parameters; empty before Azeroth is initialized.
     */
    public Map<String, String> getUrlParams() {
        Map<String, String> params = new HashMap<>();
        InitCommonParams common = Azeroth.get().getCommonParams();
        if (common == null) {
            return params;
        }
        put(params, "kpn", common.getProductName());
        put(params, "appver", common.getAppVersion());
        put(params, "ver", common.getVersion());
        put(params, "sys", "ANDROID_" + Build.VERSION.RELEASE);
        put(params, "c", common.getChannel());
        put(params, "did", common.getDeviceId());
        put(params, "egid", common.getGlobalId());
        put(params, "language", common.getLanguage());
        put(params, "countryCode", common.getCountryIso());
        if (common.isLogined()) {
            put(params, "userId", common.getUserId());
        }
        return params;
    }

    /**
     * Headers: the device id and the passport service token of a logged-in user.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        InitCommonParams common = Azeroth.get().getCommonParams();
        if (common == null) {
            return headers;
        }
        put(headers, "X-REQUESTID", String.valueOf(System.nanoTime()));
        if (common.isLogined()) {
            put(headers, "serviceToken", common.getPassportServiceToken());
        }
        return headers;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
