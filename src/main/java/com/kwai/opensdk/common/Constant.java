/*
 * Collects fixed strings and URL builders for login, binding and the user center. Each builder
 * appends its parts in a fixed order to a host from CommonConstant or to the app's package name.
 * Values are inserted exactly as passed, without encoding.
 */
package com.kwai.opensdk.common;

import android.content.Context;

import com.kwai.opensdk.allin.CommonConstant;

@SuppressWarnings("all")
public class Constant {
    public static final String VERSION_CODE = "1.14.7";


    /**
     * 联通身份认证
     */
    public static final String CUCC_ABOUT_GMPOLICY = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
    /**
     * 电信身份认证
     */
    public static final String CTCC_ABOUT_GMPOLICY = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
    /**
     * 移动身份认证
     */
    public static final String CMCC_ABOUT_GMPOLICY = "https://wap.cmpassport.com/resources/html/contract.html";
    /**
     * 用户协议
     */
    public static final String KWAI_ABOUT_GMPOLICY = "https://game.example/game/gmpolicy";

    /**
     * 跳转落地页
     */
    public static String getLoginRedirectUrl(Context context) {
        return context.getPackageName() + "://login/result";
    }


    /**
     * 用户中心页面
     */
    public static String getUserCenterUrl(int hasChange) {
        // Starts from the login host and a fixed path; hasChange 1 ends the URL with ?hasChange=1.
        StringBuilder url = new StringBuilder();
        url.append(CommonConstant.getLoginHost());
        url.append("/web/app/user/center");
        url.append("?hasChange=");
        url.append(hasChange);
        return url.toString();
    }
    public static String getBindRedirectUrl() {
        // Unlike the login redirect, this and the switch-account redirect use a fixed scheme that
        // does not depend on the package.
        return "com.kwai.game.sdk://bind";
    }

    public static String getSwitchAccountRedirectUrl() {
        return "com.kwai.game.sdk://login";
    }

    public static String getWebLoginUrl(String appId, String responseType, String state, String scope, Context context) {
        StringBuilder url = new StringBuilder();
        // Only this builder uses the online login host; its redirect_uri is the package-based
        // value from getLoginRedirectUrl.
        url.append(CommonConstant.getLoginOnLineHost());
        url.append("/oauth2/authorize");
        url.append("?app_id=");
        url.append(appId);
        url.append("&response_type=");
        url.append(responseType);
        url.append("&state=");
        url.append(state);
        url.append("&scope=");
        url.append(scope);
        url.append("&redirect_uri=");
        url.append(getLoginRedirectUrl(context));
        return url.toString();
    }

    public static String getGameRedirectUrl(String appId, String gameId,String gameToken, String redirectUri) {
        StringBuilder url = new StringBuilder();
        url.append(CommonConstant.getLoginHost());
        url.append("/game/redirect");
        url.append("?app_id=");
        url.append(appId);
        url.append("&game_id=");
        url.append(gameId);
        url.append("&game_token=");
        url.append(gameToken);
        url.append("&redirect_uri=");
        // The caller's redirectUri is the last parameter and is appended as given.
        url.append(redirectUri);
        return url.toString();
    }
}
