/*
 * Static helpers that call the login host for real-name verification, the anti-addiction
 * heartbeat, the certification status query and the gift activity config, and that open the
 * certification screen. Every request carries the device and app headers from getHeaders. The game
 * id and token go either through BuzNetUtil's once-cookie or through a Cookie header from
 * getCookieWithDefaultHeaders. queryUserCertification is the one call with side effects: it
 * updates stored preferences, the CertificationGlobalData response cache and the adult result sent
 * to CommonConfigManager. checkUserCertification runs that query on a background thread, then
 * switches to the main looper to either answer the callback or show UserCertificationView.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.login.GameToken;
import com.kwai.common.utils.DeviceUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.PackageUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.BuzNetUtil;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.HeartBeatType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificationManager {
    public static final String TYPE_GAME_GIFT_ACTIVITY = "1";
    private static final String TAG = "CertificationManager";

    /**
     * 校验实名信息
     */
    public static String verifyCertificate(Context context, String appId, String gameId, String gameToken, String realName, String idCardNo) {
        if (context == null || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken) || TextUtils.isEmpty(idCardNo) || TextUtils.isEmpty(realName)) {
            // 不输出令牌与身份信息，仅记录是否为空
            Log.e(TAG, " verifyCertificate fail" + context + " " + appId + " " + gameId + " gameTokenEmpty:" + TextUtils.isEmpty(gameToken) + " idCardNoEmpty:" + TextUtils.isEmpty(idCardNo) + " realNameEmpty:" + TextUtils.isEmpty(realName));
            return null;
        }
        // A null network type is treated as offline, and the request is skipped.
        String netWorkType = NetworkUtil.getNetWorkType(context);
        if (netWorkType == null) {
            Log.e(TAG, " verifyCertificate fail, has no network");
            return null;
        }
        String url = CommonConstant.getLoginHost() + "/game/certificate/verify";
        // The ids and game token are sent as the once-cookie, not as form fields; only the ID
        // number and real name go in the posted form.
        Map<String, String> header = new HashMap<>();
        header.put("app_id", appId);
        header.put("game_id", gameId);
        header.put("game_token", gameToken);
        Map<String, String> params = new HashMap<>();
        params.put("id_number", idCardNo);
        params.put("real_name", realName);
        BuzNetUtil.setOnceCookie(header);
        String response = BuzNetUtil.postFrom(url, params, getHeaders(context));
        // The once-cookie is replaced with an empty map right after the post, so the game token is
        // not left as the stored cookie for whatever BuzNetUtil sends next.
        BuzNetUtil.setOnceCookie(new HashMap<String, String>());
        return response;
    }


    /**
     * 防沉迷心跳
     */
    public static AddictionInfo sendHeartBeat(Context context, String appId, HeartBeatType beatType, GameToken gameToken) {
        if (context == null || TextUtils.isEmpty(appId) || gameToken == null || TextUtils.isEmpty(gameToken.getGameId()) || TextUtils.isEmpty(gameToken.getGameToken())) {
            Log.e(TAG, " send heart beat fail" + context + " " + appId + " " + beatType + " " + gameToken);
            return null;
        }
        String netWorkType = NetworkUtil.getNetWorkType(context);
        if (netWorkType == null) {
            Log.e(TAG, " send heart beat fail, has no network");
            return null;
        }
        // app_id goes in the query string and the optional type is appended from
        // beatType.getValue(); the game id and token travel as a Cookie header instead.
        String url = CommonConstant.getLoginHost() + "/game/user-status?app_id=" + appId;
        if (beatType != null) {
            url += "&type=" + beatType.getValue();
        }
        Map<String, String> cookie = new HashMap<>();
        cookie.put("game_id", gameToken.getGameId());
        cookie.put("game_token", gameToken.getGameToken());
        String response = BuzNetUtil.get(url, null, getCookieWithDefaultHeaders(context, cookie));
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.optInt("result");
                if (result == 1) {
                    // getJSONObject throws when "actions" or "addiction" is missing, and the catch
                    // below turns that into a null return.
                    JSONObject actions = jsonObject.getJSONObject("actions");
                    if (actions != null) {
                        JSONObject addictionJsonObject = actions.getJSONObject("addiction");
                        AddictionInfo addictionInfo = AddictionInfo.toAddictionInfo(addictionJsonObject);
                        if (addictionInfo != null) {
                            // A positive top-level interval overrides the parsed one, e.g.
                            // {"result":1,"interval":30,...} sets 30; a missing or zero interval
                            // keeps whatever AddictionInfo parsed.
                            if (jsonObject.optLong("interval") > 0) {
                                addictionInfo.setInterval(jsonObject.optLong("interval"));
                            }
                        }
                        return addictionInfo;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "send heart beat error:" + e.getMessage());
            }
        } else {
            return null;
        }

        return null;
    }


    /**
     * 获取用户认证状态
     */
    public static CertificationResponse queryUserCertification(Context context, String appId, String gameId, String gameToken) {
        CertificationResponse certificationResponse = new CertificationResponse();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
            if (CommonConfigManager.isTestEnv()) {
                Log.e(TAG, " appId is " + appId + " gameId " + gameId + " gameTokenEmpty " + TextUtils.isEmpty(gameToken));
            }
            // The context is only used here to look up the localized message; it is not
            // null-checked on this path.
            certificationResponse.setCode(-1001);
            certificationResponse.setCodeMsg(ResourceManager.getString(context, "kwai_certification_error_no_param"));
            return certificationResponse;
        }
        String netWorkType = NetworkUtil.getNetWorkType(context);
        if (netWorkType == null) {
            certificationResponse.setCode(-1000);
            certificationResponse.setCodeMsg(ResourceManager.getString(context, "kwai_certification_error_no_network"));
            return certificationResponse;
        }
        String url = CommonConstant.getLoginHost() + "/game/user_info";
        Map<String, String> params = new HashMap<>(3);
        params.put("app_id", appId);
        params.put("game_id", gameId);
        params.put("game_token", gameToken);
        String response = BuzNetUtil.get(url, params, getHeaders(context));

        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject responseJson = new JSONObject(response);
                // optInt yields 0 when "result" is absent, so a body without it is stored with
                // code 0.
                int result = responseJson.optInt("result");
                if (result == 1) {
                    certificationResponse.setCode(1);
                    certificationResponse.setCertification(responseJson.optBoolean("certificated"));
                    certificationResponse.setAdult(responseJson.optBoolean("adult"));
                } else {
                    certificationResponse.setCode(responseJson.optInt("result"));
                }
                // This point is reached for any parsed body, even when result is not 1. The
                // global response cache is updated either way; the stored adult status only when
                // result is 1, otherwise the cached value is reported.
                if (certificationResponse.isCertification()) {
                    // Only a true certification is persisted; a false answer never clears an
                    // earlier saved true.
                    PreferenceUtil.saveRealNameRegisterAsTrue(context, gameId, CertificationGlobalData.sChannelName);
                }

                CertificationGlobalData.putUserCertificationResponse(gameId, certificationResponse);

                if (result == 1) {
                    PreferenceUtil.saveIsAdults(context, gameId, certificationResponse.isAdult(), CertificationGlobalData.sChannelName);
                    // The adult result is reported as 1 for adult, 2 for minor and 0 when unknown.
                    CommonConfigManager.onGetAdultResult(certificationResponse.isAdult() ? 1 : 2);
                } else if (PreferenceUtil.hasAdultKey(context, gameId, CertificationGlobalData.sChannelName)) {
                    CommonConfigManager.onGetAdultResult(PreferenceUtil.isAdults(context, gameId, CertificationGlobalData.sChannelName) ? 1 : 2);
                } else {
                    CommonConfigManager.onGetAdultResult(0);
                }

                return certificationResponse;
            }

        } catch (Throwable e) {
            Log.e(TAG, " queryUserCertification " + e.toString());
        }
        // Reached when the body is empty or parsing threw. The stored adult flag, if any, is still
        // reported, so a failed request does not wipe a known status.
        certificationResponse.setCode(-10002);
        certificationResponse.setCodeMsg(ResourceManager.getString(context, "kwai_certification_error_timeout"));

        if (PreferenceUtil.hasAdultKey(context, gameId, CertificationGlobalData.sChannelName)) {  //有缓存
            CommonConfigManager.onGetAdultResult(PreferenceUtil.isAdults(context, gameId, CertificationGlobalData.sChannelName) ? 1 : 2);
        } else {      //没有缓存
            CommonConfigManager.onGetAdultResult(0);
        }
        return certificationResponse;
    }

    /**
     * Runs the request on the calling thread. Missing parameters give result -1000. Any non-empty
     * body that parses as JSON gives result 1, even without "cert_activity_config".
     */
    public static CertificationGameGiftsResponse requestCertificationGameGiftsSync(Context context, String appId, String type, String gameId, String gameToken) {

        CertificationGameGiftsResponse certificationGameGiftsResponse = new CertificationGameGiftsResponse();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
            certificationGameGiftsResponse.setResult(-1000);
            return certificationGameGiftsResponse;
        }

        String url = CommonConstant.getLoginHost() + "/game/gift-pack/activity/config";
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("type", type);


        Map<String, String> cookie = new HashMap<>();
        cookie.put("game_id", gameId);
        cookie.put("game_token", gameToken);

        // The game id and token are passed as the once-cookie, while app_id and type go as query
        // parameters.
        BuzNetUtil.setOnceCookie(cookie);
        String response = BuzNetUtil.get(url, params, getHeaders(context));

        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                certificationGameGiftsResponse.setResult(1);
                if (jsonObject.has("cert_activity_config")) {
                    JSONArray certActivityConfig = jsonObject.optJSONArray("cert_activity_config");
                    List<CertificationGameGiftsResponse.CertActivityConfigBean> certActivityConfigBeans = new ArrayList<>();
                    // Each array element becomes one bean holding its icon, id and name; absent
                    // string fields become empty strings through optString.
                    for (int i = 0; i < certActivityConfig.length(); i++) {
                        JSONObject certActivityConfigObj = certActivityConfig.optJSONObject(i);
                        CertificationGameGiftsResponse.CertActivityConfigBean certActivityConfigBean = new CertificationGameGiftsResponse.CertActivityConfigBean();
                        certActivityConfigBean.setIcon(certActivityConfigObj.optString("icon"));
                        certActivityConfigBean.setId(certActivityConfigObj.optString("id"));
                        certActivityConfigBean.setName(certActivityConfigObj.optString("name"));
                        certActivityConfigBeans.add(certActivityConfigBean);
                    }
                    certificationGameGiftsResponse.setCertActivityConfig(certActivityConfigBeans);
                }

            }
            return certificationGameGiftsResponse;
        } catch (JSONException e) {
            Log.e(TAG, android.util.Log.getStackTraceString(e));
        }
        return certificationGameGiftsResponse;
    }

    /**
     * 检查认证状态
     */
    public static void checkUserCertification(final Activity activity, final CertificationCallback callback,
                                              final String appId, final String gameId, final String gameToken, final boolean needCheckInfoAgain) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                final Handler handler = new Handler(Looper.getMainLooper());
                // When a recheck is requested, success answers the callback without showing any
                // UI, and a code other than 1 reports that code and message. Any other outcome
                // falls through to the certification screen.
                if (needCheckInfoAgain) {
                    final CertificationResponse responseUser = queryUserCertification(CertificationGlobalData.getContext(), appId, gameId, gameToken);
                    if (responseUser != null && responseUser.isSuccess()) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCertificationSuccess();
                                }
                            });
                        }
                        return;
                    } else if (responseUser == null) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCertificationFailure(-102, ResourceManager.getString(CertificationGlobalData.getContext(), "kwai_certification_error_no_network"));
                                }
                            });
                        }
                        return;
                    } else if (responseUser != null && responseUser.code != 1) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCertificationFailure(responseUser.code, responseUser.codeMsg);
                                }
                            });
                        }
                        return;
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The wrapper unregisters itself after either outcome, so each shown
                        // screen leaves at most one registration behind in
                        // CertificationGlobalData.
                        final CertificationCallback certificationCallback = new CertificationCallback() {
                            @Override
                            public void onCertificationSuccess() {
                                if (callback != null) {
                                    callback.onCertificationSuccess();
                                }
                                CertificationGlobalData.unRegisterCertificationCallback(this);
                            }

                            @Override
                            public void onCertificationFailure(int code, String codeMsg) {
                                if (callback != null) {
                                    callback.onCertificationFailure(code, codeMsg);
                                }
                                CertificationGlobalData.unRegisterCertificationCallback(this);
                            }
                        };

                        // Registration happens before the view is built, so the view can reach the
                        // callback through CertificationGlobalData.
                        CertificationGlobalData.registerCertificationCallback(certificationCallback);
                        Intent intent = new Intent();
                        intent.putExtra("extra_appid", appId);
                        intent.putExtra("extra_game_token", gameToken);
                        intent.putExtra("extra_game_id", gameId);
                        // The ids and token reach the view as intent extras under the extra_ keys.
                        CertificationFrameView certificationFrameView = new UserCertificationView(activity, intent);
                        // An existing container on this activity is reused and the new frame is
                        // added to it; a new container is created only when none is current.
                        CertificationFrameViewContainer currentContainer = CertificationFrameViewContainer.getCurrent(activity);
                        if (currentContainer == null) {
                            currentContainer = CertificationFrameViewContainer.newInstance(activity);
                        }
                        currentContainer.addFrame(certificationFrameView);
                    }
                });

            }
        });

    }


    /**
     * Builds a fresh map on every call, so callers such as getCookieWithDefaultHeaders can add
     * entries without affecting other requests.
     */
    private static Map<String, String> getHeaders(Context context) {
        Map<String, String> header = new HashMap<>();
        header.put("device-id", CommonConfigManager.getDeviceId(context));
        header.put("os-version", Build.VERSION.RELEASE);
        header.put("device-model", DeviceUtil.getDeviceModel());
        // Sent as returned; with no network this value can be null, which the public methods avoid
        // by checking the network first.
        header.put("network-type", NetworkUtil.getNetWorkType(context));
        header.put("sdk-version", CertificationGlobalData.sChannelSdkVersion);
        header.put("app-version", PackageUtil.getPackageVersion(context));
        header.put("package", context.getPackageName() + "");
        header.put("app-version-code", PackageUtil.getVersionCode(context) + "");
        header.put("os", "android");
        header.put("user-agent", "game-cloud-sdk");
        // The channel is "sogame_oauth" only when the channel name is exactly "sogame_game"; any
        // other value, including empty, sends "ks".
        if (!TextUtils.isEmpty(CertificationGlobalData.sChannelName) && CertificationGlobalData.sChannelName.equals("sogame_game")) {
            header.put("channel", "sogame_oauth");
        } else {
            header.put("channel", "ks");
        }

        // gid is added only when a global id is set; otherwise the header is left out rather than
        // sent empty.
        if (!TextUtils.isEmpty(CommonConfigManager.getGlobalId())) {
            header.put("gid", CommonConfigManager.getGlobalId());
        }

        // Language and country joined by an underscore, e.g. "en_US" for Locale.US, or "en_" when
        // the default locale has no country.
        header.put("locale", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());

        return header;
    }

    /**
     * Returns the default headers plus a Cookie header built from cookieMaps. A null or empty map
     * yields only the defaults.
     */
    public static Map<String, String> getCookieWithDefaultHeaders(Context context, Map<String, String> cookieMaps) {
        Map<String, String> defaultHeaders = getHeaders(context);

        if (cookieMaps == null) {
            cookieMaps = new HashMap<>();
        }
        if (cookieMaps != null && cookieMaps.size() > 0) {
            StringBuilder cookieBuilder = new StringBuilder();
            for (Map.Entry<String, String> cookieItem : cookieMaps.entrySet()) {
                // Each entry is written as key=value; followed by a semicolon. For example,
                // {game_id=g1, game_token=t1} gives "game_id=g1;game_token=t1;" before trimming,
                // with the pair order following HashMap iteration.
                cookieBuilder.append(cookieItem.getKey()).append("=").append(cookieItem.getValue()).append(";");
            }
            // The size check above guarantees at least one trailing semicolon, so removing the
            // last character is always valid.
            cookieBuilder.deleteCharAt(cookieBuilder.length() - 1);
            defaultHeaders.put("Cookie", cookieBuilder.toString());
        }

        return defaultHeaders;
    }


}
