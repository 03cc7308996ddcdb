/*
 * Holds server hosts and pages for the test and production environments, along with server and
 * HTTP result codes for login, token and real-name checks. getLoginHost and
 * getUserCertificationUrl pick the test or production value from CommonConfigManager.isTestEnv(),
 * while getLoginOnLineHost and getPhoneQuickLoginHost return production values in every
 * environment.
 */
package com.kwai.common;

import com.kwai.common.internal.config.CommonConfigManager;

/**
 * 公共常量
 */
public class CommonConstant {
    // 正式环境域名
    private static final String KWAI_LOGIN_API_HOST_ONLINE = "https://open.gamesdk.example";
    // 生产环境域名 幻境游戏登录信息
    private static final String KWAI_PHONE_QUICK_LOGIN_HOST_ONLINE = "https://id.gamesdk.example";
    // 测试环境域名 幻境游戏登录信息
    private static final String KWAI_PHONE_QUICK_LOGIN_HOST_TEST = "http://id.test.gamesdk.example";
    // 测试环境
    private static final String KWAI_LOGIN_API_HOST_TEST = "https://open.test.gamesdk.example";
    // 正式环境域名 用户实名认证
    private static String USER_CERTIFICATION_URL_ONLINE = "https://play.gamesdk.example/realName/identification";
    // 测试环境 用户实名认证
    private static String USER_CERTIFICATION_URL_TEST = "https://play-dev3.test.gamesdk.example/realName/identification";

    // ============= 服务端code类型 ==========

    //成功走sdk 回调
    public static final int SUCCESS = 1;

    // 服务器内部异常
    public static final int CODE_SERVER_INNER_ERROR = 100200500;
    // 此游戏使用两套不同的登录态 请重新登录一次 
    public static final int CODE_MULTI_USER_TOKEN = 100110031;

    // ===== http 请求 sdk 返回===============

    // 服务器返回错误 
    public static final int CODE_HTTP_SERVER_ERROR = 0;
    // 获取token 失败 没有网络
    public static final int CODE_HTTP_ERROR_NO_NETWORK = -1000;
    // 参数错误
    public static final int CODE_HTTP_ERROR_PARAMETER_ERROR = -1001;
    // token 获取失败
    public static final int CODE_TOKEN_NOT_EXISTENT = -1005;
    //    取消绑定 token 不存在
    public static final int CODE_BIND_CANCEL_NO_TOKEN = -1003;
    //    取消绑定token 过期
    public static final int CODE_BIND_CANCEL_TOKEN_EXPIRED = -1004;


    //      ============== 实名认证类型 ===================
    // 未登录
    public static final int CERTIFICATION_FAILD_NOT_LOGIN = -100;
    // 请求接口网络异常
    public static final int CERTIFICATION_FAILD_NETWORK_ERROR = -102;
    // 取消
    public static final int CERTIFICATION_FAILD_USER_CANCEL = -101;
    // 试玩用户不允许实名认证
    public static final int CERTIFICATION_FAILD_TOURIST_LOGIN_NOT_SUPPORT = -103;

    // =============== 网络请求超时 =============
    public static final int CODE_HTTP_NETWORK_TIMEOUT = -10002;

    /**
     * 游戏云服务账号不存在
     */
    public static final int GAME_CLOUD_USER_NOT_EXISTS = 201113;
    /**
     * 游戏云服务账号密码错误
     */
    public static final int GAME_CLOUD_USER_PASSWORD_NOT_CORRECT = 201114;


    /**
     * 获取登录的host地址
     *
     * @return host
     */
    public static String getLoginHost() {
        // The environment flag is read on every call and nothing is cached here, so a changed flag
        // applies to the next request.
        boolean isTestEnv = CommonConfigManager.isTestEnv();
        return isTestEnv ? KWAI_LOGIN_API_HOST_TEST : KWAI_LOGIN_API_HOST_ONLINE;
    }

    /**
     * 获取用户实名认证接口地址
     *
     * @return 用户实名认证接口地址
     */
    public static String getUserCertificationUrl() {
        // Same environment switch as getLoginHost, applied to the real-name verification page.
        return CommonConfigManager.isTestEnv() ? USER_CERTIFICATION_URL_TEST : USER_CERTIFICATION_URL_ONLINE;
    }

    /**
     * Returns the production login host even when the test environment is on, for callers that
     * need it regardless of the flag.
     */
    public static String getLoginOnLineHost() {
        return KWAI_LOGIN_API_HOST_ONLINE;
    }


    //生产环境域名 幻境游戏登录信息
    public static String getPhoneQuickLoginHost() {
        // Returns the production quick-login host in every environment; no environment check is
        // made here.
        return KWAI_PHONE_QUICK_LOGIN_HOST_ONLINE;

    }
}
