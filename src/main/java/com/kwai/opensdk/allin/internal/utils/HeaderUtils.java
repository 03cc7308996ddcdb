/*
 * Builds a fresh HashMap of common HTTP header values on each call, describing the device, app,
 * SDK, channel and locale. Optional identifiers are added only when non-empty, so callers may
 * receive maps with different key sets.
 */
package com.kwai.opensdk.allin.internal.utils;

import android.text.TextUtils;

import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.MD5Utils;
import com.kwai.common.utils.NetworkUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 添加到http header的一些变化的公参
 */
public class HeaderUtils {
    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> defaultHeaders = new HashMap<>();
        defaultHeaders.put("device-id", DataUtil.getDeviceId());
        // The OAID is always added as its MD5 digest. The IMEI is hashed and added only when it is
        // non-empty.
        defaultHeaders.put("device-oaid", MD5Utils.getMd5Digest(DataUtil.getOaId()));
        if (!TextUtils.isEmpty(DataUtil.getIMEI())) {
            defaultHeaders.put("device-imei", MD5Utils.getMd5Digest(DataUtil.getIMEI()));
        }

        if (!TextUtils.isEmpty(DataUtil.getKanasId())) {
            defaultHeaders.put("kanas-device-id", DataUtil.getKanasId());
        }
        defaultHeaders.put("os", "android");
        defaultHeaders.put("os-version", DataUtil.getSystemVersion());
        // The model and ROM are URL-encoded with the one-argument URLEncoder.encode, which uses
        // the platform default charset and turns spaces into '+'.
        defaultHeaders.put("device-model", URLEncoder.encode(DataUtil.getDeviceModel()));
        defaultHeaders.put("device-rom", URLEncoder.encode(DataUtil.getDeviceRom()));
        String type = NetworkUtil.getNetWorkType(KwaiGameSDK.getApplicationContext());
        if (!TextUtils.isEmpty(type)) {
            defaultHeaders.put("network-type", type);
        }
        defaultHeaders.put("sdk-version", DataUtil.getSDKVersion());
        // Index 0 of getPackageVersion is sent as the version name and index 1 as the version
        // code.
        defaultHeaders.put("app-version", DataUtil.getPackageVersion()[0]);
        defaultHeaders.put("app-version-code", DataUtil.getPackageVersion()[1]);
        defaultHeaders.put("package", DataUtil.getPackageName());
        defaultHeaders.put("channel", CommonConfig.getInstance().getChannel());
        defaultHeaders.put("user-agent", "game-cloud-sdk");


        if (!TextUtils.isEmpty(DataUtil.getGlobalId())) {
            defaultHeaders.put("gid", DataUtil.getGlobalId());
        }
        if (!TextUtils.isEmpty(CommonConfigManager.getCpName())) {
            defaultHeaders.put("cp", CommonConfigManager.getCpName());
        }
        if (!TextUtils.isEmpty(CommonConfigManager.getPublishMarket())) {
            defaultHeaders.put("distribution-channels", CommonConfigManager.getPublishMarket());
        }

        // Joins a fixed prefix to CoreConstant.VERSION, giving "beta-1.14.7".
        defaultHeaders.put("sdk-branch", "beta-" + CoreConstant.VERSION);
        // Builds values such as "en_US". A locale with no country gives "en_".
        defaultHeaders.put("locale", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        return defaultHeaders;
    }
}
