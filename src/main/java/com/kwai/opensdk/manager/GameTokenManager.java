/*
 * Wraps the login server's HTTP endpoints as static calls that return their result directly: phone
 * SMS login, one-tap phone login, guest and third-party login, token refresh and check,
 * live-stream auth, account binding and logout. Each method first rejects missing arguments and a
 * null network type, then builds form or JSON parameters and sends them through NetUtil with the
 * headers from getHeaders. Where the JSON reply is parsed, a "result" of 1 means success. The
 * phone-login calls return the raw response string and wrap their request in a one-time cookie
 * carrying the device id and locale. Successful login-style replies become a GameToken, set the
 * local server clock from "ts", and may persist the refresh token, while getErrorMsg turns the
 * numeric result codes into display text.
 */
package com.kwai.opensdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.KwaiHttpRequest;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.KwaiTouristsUserInfo;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.internal.LocalServerTimeManager;
import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.NetUtil;
import com.kwai.opensdk.kwaigame.client.login.model.BlackTagLoginModel;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state besides the log tag, so every method is static and independent. The calls touch
 * shared state only through NetworkUtil's one-time cookie slot, LocalServerTimeManager and the
 * refresh token saved by PreferenceUtil.
 */
public class GameTokenManager {

    private static final String TAG = "GameTokenManager";

    /**
     * 手机一键请求短信验证码。
     */
    public static String requestMobileCode(Context context, String countryCode, String phone){
        // Empty strings count as missing. Returning "" gives the same value as the offline branch,
        // so the caller cannot tell a bad argument from no network.
        if(context==null || TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phone)){
            // The message names whichever of countryCode or phone is empty. A null context alone
            // produces a message with neither note.
            Log.e(TAG, " requestMobileCode error" +(TextUtils.isEmpty(countryCode)?" countryCode is null ":"  ")
                    + " " + ((TextUtils.isEmpty(phone)?" phone is null ":"")));
            return "";
        }
        // A null network type is treated as offline, and the request is never attempted.
        if (NetworkUtil.getNetWorkType(context) == null) {
            return "";
        } else {
            String url = CommonConstant.getPhoneQuickLoginHost() + "/pass/kuaishou/sms/requestMobileCode";
            // The language value joins the default locale's language and country, e.g. "en" and
            // "US" give "en-US". A locale with no country gives "en-".
            Map middleHeaders = new HashMap();
            middleHeaders.put("did", CommonConfigManager.getDeviceId(context));
            middleHeaders.put("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
            // Installed before the POST so this request carries the device id and language cookie.
            NetworkUtil.setOnceCookie(middleHeaders);

            Map<String, String> params = new HashMap<>();
            // The service id and request type are fixed values sent with every code request.
            params.put("sid", "kuaishou.oauth");
            params.put("type", "53");
            params.put("countryCode", countryCode);
            params.put("phone", phone);
            // The body is returned unparsed, so the caller must read the server's JSON itself.
            String result = NetUtil.postFrom(url, params, getHeaders(context));
            // Clears the one-time cookie slot with an empty map once the request has returned.
            NetworkUtil.setOnceCookie(new HashMap<String, String>());
            return result;
        }
    }

    /**
     * 获取手机登陆的token。
     */
    public static String getTokenByMobileCode(Context context, String countryCode, String phone, String smsCode) {
        // The SMS code is required in addition to the country code and phone number.
        if(context==null || TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode)){
            Log.e(TAG, " getTokenByMobileCode error" +(TextUtils.isEmpty(countryCode)?" countryCode is null ":"  ")
                    + " " + ((TextUtils.isEmpty(phone)?" phone is null ":""))
                    + " " + ((TextUtils.isEmpty(smsCode)?" smsCode is null ":"")));
            return "";
        }
        // Same offline check as the other calls: no network type means "" without a request.
        if (NetworkUtil.getNetWorkType(context) == null) {
            return "";
        } else {
            // Same one-time cookie pattern as requestMobileCode, wrapped around the mobile-code
            // login endpoint.
            String url = CommonConstant.getPhoneQuickLoginHost() + "/pass/kuaishou/login/mobileCode";
            Map middleHeaders = new HashMap();
            middleHeaders.put("did", CommonConfigManager.getDeviceId(context));
            middleHeaders.put("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
            NetworkUtil.setOnceCookie(middleHeaders);

            Map<String, String> params = new HashMap<>();
            params.put("sid", "kuaishou.oauth");
            params.put("countryCode", countryCode);
            params.put("phone", phone);
            params.put("smsCode", smsCode);
            params.put("createId", "true");
            // The raw reply is handed back to the caller, who parses the token or any
            // multi-account data in it.
            String result = NetUtil.postFrom(url, params, getHeaders(context));
            // Reset happens after the POST, so only this login request carried the device id and
            // language.
            NetworkUtil.setOnceCookie(new HashMap<String, String>());
            return result;
        }
    }

    /**
     * 选择账号登陆的操作。
     */
    public static String getTokenByTargetId(Context context, String countryCode, String phone, String multiUserToken, String targetUserId) {
        // Unlike the other phone calls, countryCode is not checked here. An empty or null value is
        // put into the parameters as given.
        if(context==null || TextUtils.isEmpty(phone) || TextUtils.isEmpty(multiUserToken) || TextUtils.isEmpty(targetUserId)){
            // Only phone, multiUserToken and targetUserId are named in the message, matching the
            // fields that are checked.
            Log.e(TAG, " getTokenByTargetId error "
                    + (TextUtils.isEmpty(phone)?" phone is null ":"")
                    + " " + (TextUtils.isEmpty(multiUserToken)?" multiUserToken is null":"")
                    + " " + (TextUtils.isEmpty(targetUserId)?" targetUserId is null":""));
            return "";
        }
        if (NetworkUtil.getNetWorkType(context) == null) {
            return "";
        } else {
            // Uses the multi-user endpoint, with the chosen target user id sent alongside the
            // multi-user token.
            String url = CommonConstant.getPhoneQuickLoginHost() + "/pass/kuaishou/login/multiUserToken";
            Map middleHeaders = new HashMap();
            middleHeaders.put("did", CommonConfigManager.getDeviceId(context));
            middleHeaders.put("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
            NetworkUtil.setOnceCookie(middleHeaders);

            Map<String, String> params = new HashMap<>();
            params.put("sid","kuaishou.oauth");
            params.put("countryCode", countryCode);
            params.put("phone", phone);
            params.put("multiUserToken", multiUserToken);
            params.put("targetUserId", targetUserId);
            String result = NetUtil.postFrom(url, params, getHeaders(context));
            // The cookie slot is cleared after the POST, as in the other phone-login calls.
            NetworkUtil.setOnceCookie(new HashMap<String, String>());

            return result;
        }
    }


    /**
     * Exchanges the token held in pwAuthInfo, plus an access code for one type, for a raw login
     * response string. appId is not validated and may be sent empty or null.
     */
    public static String phoneQuickLogin(Context context, PWAuthInfo pwAuthInfo, String appId, PWFreeType type) {
        if (context == null || pwAuthInfo == null
                || TextUtils.isEmpty(pwAuthInfo.getToken())
                || type == null) {
            // The token note covers both a null pwAuthInfo and an empty token. A null context is
            // rejected without its own note.
            Log.e(TAG, " phoneQuickLogin error "
                    + ((pwAuthInfo==null || TextUtils.isEmpty(pwAuthInfo.getToken()))?"token is null":"")
                    + " " + ((type==null)?"type is null":"")
            );
            return "";
        } else if (NetworkUtil.getNetWorkType(context) == null) {
            return "";
        } else {
            String url = CommonConstant.getPhoneQuickLoginHost() + "/pass/kuaishou/login/quick";
            Map middleHeaders = new HashMap();
            middleHeaders.put("did", CommonConfigManager.getDeviceId(context));
            middleHeaders.put("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
            // The device id and locale cookie is set just before this request, as in the SMS
            // calls.
            NetworkUtil.setOnceCookie(middleHeaders);

            Map<String, String> params = new HashMap(3);
            params.put("sid","kuaishou.oauth");
            params.put("token", pwAuthInfo.getToken());
            // The access code is added only for the CTCC type. All other types send the token
            // alone.
            if(type == PWFreeType.CTCC){
                params.put("code", pwAuthInfo.getAccessCode());
            }
            params.put("appId", appId);
            // The enum's numeric value is sent as a decimal string.
            params.put("type", String.valueOf(type.getValue()));
            params.put("createId", "true");
            // kpn comes from KwaiAPIFactory.getAppId(), separately from the appId argument, so the
            // two may differ.
            params.put("kpn", KwaiAPIFactory.getAppId());
            String result = NetUtil.postFrom(url, params, getHeaders(context));
            NetworkUtil.setOnceCookie(new HashMap<String, String>());
            return result;
        }
    }

    /**
     * Reads "user_name" from the user_info endpoint. It returns "" for missing arguments, offline,
     * an empty reply, or unparseable JSON.
     */
    public static String getUserName(Context context, String appId, String gameId, String gameToken) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId)
                || TextUtils.isEmpty(gameToken)) {
            // Arguments, including the raw game token, are logged only in the test environment.
            if (CommonConfigManager.isTestEnv()) {
                Log.e(TAG, " appId is " + appId + " gameId " + gameId + " gameToken " + gameToken);
            }
            return "";
        } else if (NetworkUtil.getNetWorkType(context) == null) {
            return "";
        } else {
            String url = CommonConstant.getLoginHost() + "/game/user_info";
            Map<String, String> params = new HashMap(3);
            params.put("app_id", appId);
            params.put("game_id", gameId);
            params.put("game_token", gameToken);
            // A GET request, so app_id, game_id and game_token travel as request parameters.
            String result = NetUtil.get(url, params, getHeaders(context));
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without "user_name" yields "" through the default value.
                    String userName = jsonObject.optString("user_name", "");
                    return userName;
                } catch (Throwable e) {
                    com.kwai.opensdk.allin.internal.log.Log.e(TAG, " verificationGameToken " + e.toString());
                }

            }
            return "";
        }
    }

    /**
     * Returns null for missing arguments, offline, an empty reply or a parse error. Otherwise it
     * returns a response whose error code is the server result, and it carries a GameToken only
     * when that result is 1.
     */
    public static GameLoginResponse refreshTokenV2(Context context, String appId, String gameId,
                                                   String refreshToken, boolean isTourist, boolean isOrientationToken) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId)
                || TextUtils.isEmpty(refreshToken)) {
            // Logged only in test environments because the refresh token would be printed in plain
            // text.
            if (CommonConfigManager.isTestEnv()) {
                Log.e(TAG, " appId is " + appId + " gameId " + gameId + " refreshToken " + refreshToken);
            }
            return null;
        } else if (NetworkUtil.getNetWorkType(context) == null) {
            return null;
        } else {
            String url = CommonConstant.getLoginHost() + "/game/refresh_token";
            Map<String, String> params = new HashMap(3);
            params.put("app_id", appId);
            params.put("game_id", gameId);
            params.put("refresh_token", refreshToken);
            // A form POST to refresh_token. The reply must carry game_token, token_sign and ts for
            // the new token.
            String result = NetUtil.postFrom(url, params, getHeaders(context));
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    GameLoginResponse response = new GameLoginResponse();
                    // optInt without a default gives 0 when "result" is absent. That is the same
                    // value the success check below treats as failure.
                    response.setErrorCode(jsonObject.optInt("result"));
                    response.setErrorMsg(jsonObject.optString("error_msg"));
                    if (jsonObject.optInt("result", 0) == 1) {
                        String gameToken = jsonObject.optString("game_token");
                        String tokenSign = jsonObject.optString("token_sign");
                        long ts = jsonObject.optLong("ts");
                        String addiction = jsonObject.optString("addiction");
                        String certificate = jsonObject.optString("certification");

                        // The server clock is synced from "ts" before the token is built. A
                        // missing "ts" passes 0.
                        LocalServerTimeManager.getInstance().initServerTime(context, ts);
                        // The tourist and orientation flags are copied from the caller, since
                        // nothing in the reply is read for them.
                        GameToken mGameToken = new GameToken(gameId, gameToken, tokenSign,
                                isTourist, isOrientationToken);
                        // A missing "addiction" key gives "" from optString and is skipped.
                        // Malformed JSON there throws into the catch, which discards the response
                        // and returns null.
                        if (!TextUtils.isEmpty(addiction)) {
                            JSONObject addictionJsonObject = new JSONObject(addiction);
                            AddictionInfo addictionInfo = AddictionInfo.toAddictionInfo(addictionJsonObject);
                            if (addictionInfo != null) {
                                mGameToken.setAddictionInfo(addictionInfo);
                            }
                        }
                        // The certification block follows the same rule: absent means skipped,
                        // malformed means null from the whole call.
                        if (!TextUtils.isEmpty(certificate)) {
                            JSONObject json = new JSONObject(certificate);
                            CertificationInfo certificationInfo = CertificationInfo.toCertificationInfo(json);
                            if (certificationInfo != null) {
                                mGameToken.setCertificationInfo(certificationInfo);
                            }
                        }
                        response.setGameToken(mGameToken);

                    }
                    // Returned for any parseable reply, success or not, so callers must check the
                    // error code before reading the token.
                    return response;
                } catch (Throwable e) {
                    Log.e(TAG, " verificationGameToken " + e.toString());
                }
            }
            return null;
        }
    }

    /**
     * refreshToken，登录态维持，获取新gameToken
     */
    public static GameToken refreshToken(Context context, String appId, String gameId,
                                         String refreshToken, boolean isTourist, boolean isOrientationToken) {
        // Collapses the V2 result. It gives null whenever refreshTokenV2 does, and otherwise
        // whatever token the response holds, which is set only on result 1.
        GameLoginResponse response = refreshTokenV2(context,appId,gameId,refreshToken,isTourist,isOrientationToken);
        return response==null?null:response.getGameToken();
    }

    /**
     * 校验gameToken，服务端会校验是否失效。
     */
    public static boolean verificationGameToken(Context context, String appId, String gameId, String gameToken) {
        // Any missing argument or no network gives false without a request, so false does not
        // always mean the server rejected the token.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, " appId is " + appId + " gameId " + gameId + " gameToken "
                    + (TextUtils.isEmpty(gameToken) ? gameToken : "***"));
            return false;
        } else if (NetworkUtil.getNetWorkType(context) == null) {
            return false;
        } else {
            String url = CommonConstant.getLoginHost() + "/game/verify_token";
            Map<String, String> params = new HashMap(3);
            params.put("app_id", appId);
            params.put("game_id", gameId);
            params.put("game_token", gameToken);
            // A GET to verify_token. Only the server's "result" field is read from the reply.
            String result = NetUtil.get(url, params, getHeaders(context));
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "result" defaults to 0 and so reads as invalid.
                    return jsonObject.optInt("result", 0) == 1;
                } catch (Throwable e) {
                    Log.e(TAG, " verificationGameToken " + e.toString());
                }
            }
            // Reached on an empty reply or a parse error, both reported as false.
            return false;
        }
    }

    /**
     * 游客登录
     * <p>
     * gameToken返回给调用方，refreshToken保存到本地
     */
    public static GameLoginResponse createAnonymous(Context context, String appId, boolean mIsOrientationToken) {
        // The same response object is filled and returned on every path, so the error code is
        // always set.
        GameLoginResponse gameLoginResponse = new GameLoginResponse();
        if (TextUtils.isEmpty(appId)) {
            // -1001 marks a missing parameter, which getErrorMsg shows as the parameter-error
            // text.
            gameLoginResponse.setErrorCode(-1001);
            return gameLoginResponse;
        }
        if (NetworkUtil.getNetWorkType(context) == null) {
            // -1000 marks no network, shown by getErrorMsg as the check-network text.
            gameLoginResponse.setErrorCode(-1000);
            return gameLoginResponse;
        }
        String url = CommonConstant.getLoginHost() + "/game/anonymous";
        Map<String, String> params = new HashMap(1);
        params.put("app_id", appId);
        String result = NetUtil.postFrom(url, params, getHeaders(context));
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The server result becomes the error code as-is. 1 means success, and other
                // values pass through for getErrorMsg to describe.
                int errorCode = jsonObject.optInt("result", 0);
                String errorMsg = jsonObject.optString("error_msg");
                gameLoginResponse.setErrorCode(errorCode);
                gameLoginResponse.setErrorMsg(errorMsg);
                if (errorCode == 1) {
                    long ts = jsonObject.optLong("ts");
                    String addiction = jsonObject.optString("addiction");
                    String userJson = jsonObject.optString("game_cloud_user");

                    // The server time is set before the token is built, as in the other login
                    // paths.
                    LocalServerTimeManager.getInstance().initServerTime(context, ts);
                    /******* 处理gameToken *******/
                    GameToken gameToken = new GameToken(jsonObject.optString("game_id"),
                            jsonObject.optString("game_token"),
                            jsonObject.optString("token_sign", ""), !mIsOrientationToken, mIsOrientationToken, false, jsonObject.optBoolean("new_user"));
                    /******* 保存refreshToken *******/
                    PreferenceUtil.saveRefreshToken(context, jsonObject.optString("game_id"),
                            jsonObject.optString("refresh_token"), "kwai");

                    // This parsing runs after the refresh token has already been saved. A
                    // malformed addiction or user block therefore throws to the catch, and the
                    // call reports -10002 even though storage changed.
                    if (!TextUtils.isEmpty(addiction)) {
                        JSONObject addictionJsonObject = new JSONObject(addiction);
                        AddictionInfo addictionInfo = AddictionInfo.toAddictionInfo(addictionJsonObject);
                        if (addictionInfo != null) {
                            gameToken.setAddictionInfo(addictionInfo);
                        }
                    }
                    // "game_cloud_user" carries a user and password pair, which is attached to the
                    // token as KwaiTouristsUserInfo. Missing fields become "".
                    if (!TextUtils.isEmpty(userJson)) {
                        JSONObject userJsonObject = new JSONObject(userJson);
                        String user = userJsonObject.optString("user", "");
                        String password = userJsonObject.optString("password", "");
                        KwaiTouristsUserInfo kwaiTouristsUserInfo = new KwaiTouristsUserInfo();
                        kwaiTouristsUserInfo.setUser(user);
                        kwaiTouristsUserInfo.setPassword(password);
                        gameToken.setTouristsUserInfo(kwaiTouristsUserInfo);
                    }
                    gameLoginResponse.setGameToken(gameToken);
                }
                // Returned once the JSON parses, whether the server reported success or not.
                return gameLoginResponse;
            } catch (Throwable e) {
                Log.e(TAG, " verificationGameToken " + e.toString());
            }

        }
        // Reached on an empty reply or a parse exception. getErrorMsg shows -10002 as the timeout
        // text.
        gameLoginResponse.setErrorCode(-10002);
        return gameLoginResponse;
    }

    /**
     * 登录
     * <p>
     * 将登录参数上报给服务端，换取gameToken，并保存refreshToken
     */
    public static GameLoginResponse login(Context context, String channel, String appId, Map<String, String> map, boolean mIsOrientationToken, boolean isTouristWithLoginedAccount) {
        GameLoginResponse gameLoginResponse = new GameLoginResponse();
        // A null or empty parameter map is rejected with -1001, just like a missing appId.
        if (TextUtils.isEmpty(appId) || (map == null || map.isEmpty())) {
            gameLoginResponse.setErrorCode(-1001);
            return gameLoginResponse;
        }
        if (NetworkUtil.getNetWorkType(context) == null) {
            gameLoginResponse.setErrorCode(-1000);
            return gameLoginResponse;
        }
        // platform and app_id are appended to the query string as-is, while the map is sent as the
        // JSON body through postFormJSON.
        String url = CommonConstant.getLoginHost() + "/game/login?platform=" + channel + "&app_id=" + appId;
        String result = NetUtil.postFormJSON(url, map, getHeaders(context));
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "result" gives 0, which getErrorMsg maps to the server-error text.
                int errorCode = jsonObject.optInt("result", 0);
                String errorMsg = jsonObject.optString("error_msg");
                gameLoginResponse.setErrorCode(errorCode);
                gameLoginResponse.setErrorMsg(errorMsg);
                if (errorCode == 1) {
                    long ts = jsonObject.optLong("ts");
                    String addiction = jsonObject.optString("addiction");
                    String certificate = jsonObject.optString("certification");

                    LocalServerTimeManager.getInstance().initServerTime(context, ts);
                    GameToken gameToken = new GameToken(jsonObject.optString("game_id"),
                            jsonObject.optString("game_token"),
                            jsonObject.optString("token_sign", ""), mIsOrientationToken, false, false, jsonObject.optBoolean("new_user"));
                    // Only this login path copies "open_id" and the tourist-with-account flag onto
                    // the token.
                    gameToken.setOpenId(jsonObject.optString("open_id"));
                    gameToken.setTouristWithAccount(isTouristWithLoginedAccount);
                    //添加服务端返回错误信息
                    gameToken.setErrorMsg(errorMsg);
                    // Addiction and certification blocks are optional. Malformed JSON in either
                    // throws to the catch before the token is reported or the refresh token saved.
                    if (!TextUtils.isEmpty(addiction)) {
                        JSONObject addictionJsonObject = new JSONObject(addiction);
                        AddictionInfo addictionInfo = AddictionInfo.toAddictionInfo(addictionJsonObject);
                        if (addictionInfo != null) {
                            gameToken.setAddictionInfo(addictionInfo);
                        }
                    }
                    if (!TextUtils.isEmpty(certificate)) {
                        JSONObject json = new JSONObject(certificate);
                        CertificationInfo certificationInfo = CertificationInfo.toCertificationInfo(json);
                        if (certificationInfo != null) {
                            gameToken.setCertificationInfo(certificationInfo);
                        }
                    }
                    // The token is attached to the response before KwaiAPIFactory is notified and
                    // before the refresh token is stored.
                    gameLoginResponse.setGameToken(gameToken);

                    // KwaiAPIFactory.onGetGameToken receives each token from a successful login
                    // here, before this method returns.
                    KwaiAPIFactory.onGetGameToken(gameToken);

                    // Storing the refresh token happens last, so it is saved only after every
                    // parse step above has succeeded.
                    PreferenceUtil.saveRefreshToken(context, jsonObject.optString("game_id"),
                            jsonObject.optString("refresh_token"), "kwai");
                }
                return gameLoginResponse;
            } catch (Throwable e) {
                Log.e(TAG, " verificationGameToken " + e.toString());
            }

        }
        // An empty reply or parse failure ends here with -10002.
        gameLoginResponse.setErrorCode(-10002);
        return gameLoginResponse;
    }


    /**
     * Builds the login map from the auth code and, in black-tag mode, the service token. If
     * authCode is empty and black-tag mode is off, the map stays empty and login returns -1001.
     */
    public static GameLoginResponse loginByKwai(Context context, String channel, String appId, String authCode) {
        Map<String, String> map = new HashMap();
        if (!TextUtils.isEmpty(authCode)) {
            map.put("code", authCode);
        }
        if (CommonConfig.getInstance().isBlackTag()) {   //黑标登录时附带service_token
            map.put("service_token", BlackTagLoginModel.getInstance().getServiceToken());
        }

        // Both token flags are false for this login path.
        return login(context, channel, appId, map, false, false);
    }

    /**
     * 用authCode换取直播使用的token及用户信息，isAnchor区分主播与观众
     */
    public static LiveInfo getLiveTokenByKwai(Context context, String appId, String gameId, String gameToken, String authCode, boolean isAnchor) {

        LiveInfo liveInfo = new LiveInfo();
        // Only appId and authCode are checked. gameId and gameToken go into the URL as given, so a
        // null value appears as the text "null".
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(authCode)) {
            liveInfo.setResultCode(-1001);
            return liveInfo;
        }
        if (NetworkUtil.getNetWorkType(context) == null) {
            liveInfo.setResultCode(-1000);
            return liveInfo;
        }
        String url = null;
        // The anchor flag picks the live endpoint. Viewers use the watch-live endpoint with the
        // same query parameters.
        if (isAnchor) {
            url = CommonConstant.getLoginHost() + "/game/live/auth?platform=ks&app_id=" + appId + "&game_id=" + gameId + "&game_token=" + gameToken;
        } else {
            url = CommonConstant.getLoginHost() + "/game/watch-live/auth?platform=ks&app_id=" + appId + "&game_id=" + gameId + "&game_token=" + gameToken;
        }
        Map<String, String> map = new HashMap(1);
        map.put("code", authCode);
        // The auth code is the only body field, sent as JSON.
        String result = NetUtil.postFormJSON(url, map, getHeaders(context));
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errorCode = jsonObject.optInt("result", 0);
                String errorMsg = jsonObject.optString("error_msg");
                liveInfo.setResultCode(errorCode);
                liveInfo.setErrorMsg(errorMsg);
                // Only on result 1 are the user and certificate fields copied. Certificate fields
                // default to "" and the live-certificate flag to false.
                if (errorCode == 1) {
                    liveInfo.setUserId(jsonObject.optString("uid"));
                    liveInfo.setServiceToken(jsonObject.optString("service_token"));
                    liveInfo.setSsecurity(jsonObject.optString("ssecurity"));
                    liveInfo.setUserIcon(jsonObject.optString("user_head"));
                    liveInfo.setUserGender(jsonObject.optString("user_gender"));
                    liveInfo.setUserName(jsonObject.optString("user_name"));
                    liveInfo.setLiveCertificate(jsonObject.optBoolean("live_certificate", false));
                    liveInfo.setCertificateUrl(jsonObject.optString("certificate_url", ""));
                    liveInfo.setCertificateSid(jsonObject.optString("certificate_sid", ""));
                    liveInfo.setCertificateToken(jsonObject.optString("certificate_token", ""));
                    liveInfo.setCertificateKpn(jsonObject.optString("certificate_kpn", ""));
                }
                // Returned for any parseable reply. The result code tells success from failure.
                return liveInfo;
            } catch (Throwable e) {
                Log.e(TAG, " verificationGameToken " + e.toString());
            }

        }
        // An empty reply or a parse error gives -10002, as in the login calls.
        liveInfo.setResultCode(-10002);
        return liveInfo;
    }


    /**
     * 绑定账号
     */
    public static GameBindKwaiResponse bindKwaiAccount(Context context, String appId, String authCode, String userId, String gameToken, String channel) {
        GameBindKwaiResponse gameBindKwaiResponse = new GameBindKwaiResponse();

        // authCode is not checked here and goes into the body even when empty or null. userId is
        // sent as the game_id query value.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(gameToken)) {
            gameBindKwaiResponse.setErrorCode(-1001);
            return gameBindKwaiResponse;
        }
        if (NetworkUtil.getNetWorkType(context) == null) {
            gameBindKwaiResponse.setErrorCode(-1000);
            return gameBindKwaiResponse;
        }
        // All identifiers, including the game token, are appended to the query string as-is.
        String url = CommonConstant.getLoginHost() + "/game/bind?platform=" + channel + "&app_id=" + appId + "&game_id=" + userId + "&game_token=" + gameToken;
        Map<String, String> map = new HashMap();
        map.put("code", authCode);
        // In black-tag mode the stored service token is added, as in loginByKwai.
        if (CommonConfig.getInstance().isBlackTag()) {  //黑标登录时附带service_token
            map.put("service_token", BlackTagLoginModel.getInstance().getServiceToken());
        }
        String result = NetUtil.postFormJSON(url, map, getHeaders(context));

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errorCode = jsonObject.optInt("result", 0);
                String certificate = jsonObject.optString("certification");
                String errorMsg = jsonObject.optString("error_msg");
                gameBindKwaiResponse.setErrorCode(errorCode);
                gameBindKwaiResponse.setErrorMsg(errorMsg);
                // The certification block is read whatever the result code, so a failed bind can
                // still carry certification info.
                if (!TextUtils.isEmpty(certificate)) {
                    JSONObject json = new JSONObject(certificate);
                    CertificationInfo certificationInfo = CertificationInfo.toCertificationInfo(json);

                    if (certificationInfo != null) {
                        gameBindKwaiResponse.setCertificationInfo(certificationInfo);
                    }
                }
                // Returned for any parseable reply. Callers check the error code for success.
                return gameBindKwaiResponse;
            } catch (Throwable e) {
                Log.e(TAG, " verificationGameToken " + e.toString());
            }
        }
        // An empty reply or a parse error is reported as -10002.
        gameBindKwaiResponse.setErrorCode(-10002);
        return gameBindKwaiResponse;
    }

    /**
     * 用户退出登录
     */
    public static void logoff(Context context, String appId, String userId, String gameToken) {
        // Any missing argument or no network returns silently. Callers get no sign that logout was
        // skipped.
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(gameToken)) {
            return;
        } else if (NetworkUtil.getNetWorkType(context) == null) {
            return;
        } else {
            String url = CommonConstant.getLoginHost() + "/game/logout";
            Map<String, String> params = new HashMap(3);
            params.put("app_id", appId);
            params.put("game_id", userId);
            params.put("game_token", gameToken);
            // The response is ignored, so the server's answer to logout never reaches the caller.
            NetUtil.postFrom(url, params, getHeaders(context));
        }
    }


    /**
     * The context argument is not used. A new KwaiHttpRequest is created on each call just to
     * supply its default headers.
     */
    private static Map<String, String> getHeaders(Context mContext) {
        KwaiHttpRequest kwaiHttpRequest = new KwaiHttpRequest();
        return kwaiHttpRequest.getDefaultHeaders();
    }

    /**
     * 根据不同的返回码，返回不同的string.xml中的字符串
     */
    public static String getErrorMsg(int errorCode, String error_msg) {

        // A non-empty server message is returned unchanged. Only when it is empty is the code
        // mapped to a localized string resource.
        String errorMsg = "";
        if (TextUtils.isEmpty(error_msg)) {
            // The negative codes -1000, -1001 and -10002 are the ones this class sets itself for
            // offline, bad parameters and empty or unparseable replies.
            if (errorCode == -1000) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_check_network");
            } else if (errorCode == -1001) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_http_error_param");
            } else if (errorCode == -10002) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_http_timeout");
            } else if (errorCode == 0) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_error");
            } else if (errorCode == -1003) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_no_token");
            } else if (errorCode == -1004) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_token_expired");
            } else if (errorCode == 100200100) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_error_param");
            } else if (errorCode == 100200500) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_inner_error");
            } else if (errorCode == 100201000) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_bind_error");
            } else if (errorCode == 100201001) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_login_expired");
            } else if (errorCode == 100201101) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_bind_fail_has_bind_ther_account");
            } else if (errorCode == 100201102) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_bind_fail_this_account_has_bind");
            } else if (errorCode == 100202000) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_login_user_error");
            } else if (errorCode == 100202001) {
                errorMsg = ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_login_user_expired");
            } else if (errorCode==-1){
                return "";
            } else {
                // Any other code fills the generic login-error format with the code as text, e.g.
                // 42 is passed as "42".
                errorMsg = String.format(ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_login_error"), errorCode+"");
            }
        } else {
            errorMsg = error_msg;
        }
        return errorMsg;
    }


    /**
     * Uses the same user_info GET as getUserName but returns "ks_openid". Empty arguments,
     * offline, an empty reply or bad JSON all give "".
     */
    public static String getKwaiOpenId(Context context, String appId, String userId, String gameToken) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(gameToken)) {
            if (CommonConfigManager.isTestEnv()) {
                Log.e(TAG, " appId is " + appId + " gameId " + userId + " gameToken " + gameToken);
            }
            return "";
        } else if (NetworkUtil.getNetWorkType(context) == null) {
            return "";
        } else {
            String url = CommonConstant.getLoginHost() + "/game/user_info";
            Map<String, String> params = new HashMap(3);
            params.put("app_id", appId);
            params.put("game_id", userId);
            params.put("game_token", gameToken);
            String result = NetUtil.get(url, params, getHeaders(context));
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without "ks_openid" yields "" through the default.
                    String kwaiOpenId = jsonObject.optString("ks_openid", "");
                    return kwaiOpenId;
                } catch (Throwable e) {
                    com.kwai.opensdk.allin.internal.log.Log.e(TAG, " verificationGameToken " + e.toString());
                }

            }
            return "";
        }
    }


}
