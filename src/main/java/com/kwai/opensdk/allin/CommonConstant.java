/*
 * Holds the platform hosts and the numeric result codes. The login and real-name certification
 * URLs are chosen per call from CommonConfigManager.isTestEnv(), while the plain getters return
 * fixed online hosts. The codes are plain int constants that callers compare against returned
 * results.
 */
package com.kwai.opensdk.allin;

import com.kwai.common.internal.config.CommonConfigManager;

public class CommonConstant {

  private static final String KWAI_LOGIN_API_HOST_TEST =
      "https://open.test.platform.example";  //测试环境
  private static final String KWAI_LOGIN_API_HOST_ONLINE =
      "https://open.platform.example"; //正式环境

  private static final String KWAI_PHONE_QUICK_LOGIN_HOST_ONLINE =
      "https://id.platform.example"; //一键登录正式环境
  private static final String KWAI_PHONE_QUICK_LOGIN_HOST_TEST =
      "http://id.test.platform.example";  //一键登录测试环境

  /**
   * Reads the environment flag on every call rather than caching it, so a change to the test
   * setting takes effect on the next call.
   */
  public static String getLoginHost() {
    return CommonConfigManager.isTestEnv() ? KWAI_LOGIN_API_HOST_TEST :
        KWAI_LOGIN_API_HOST_ONLINE;
  }

  /**
   * Returns the online login host even when the test environment is active, unlike getLoginHost.
   */
  public static String getLoginOnLineHost() {
    return KWAI_LOGIN_API_HOST_ONLINE;
  }

  /**
   * Returns the online quick-login host in every environment; the environment flag is not
   * consulted.
   */
  public static String getPhoneQuickLoginHost() {
    return
        KWAI_PHONE_QUICK_LOGIN_HOST_ONLINE;
  }

  private static  String USER_CERTIFICATION_URL_TEST
      = "https://cert.dev.platform.example/realName/identification";
  private static String USER_CERTIFICATION_URL_ONLINE =
      "https://cert.platform.example/realName/identification";

  /**
   * Picks the test or online certification page the same way getLoginHost picks its host.
   */
  public static String getUserCertificationUrl() {
    return CommonConfigManager.isTestEnv() ? USER_CERTIFICATION_URL_TEST :
        USER_CERTIFICATION_URL_ONLINE;
  }

  public static final int SUCCESS = 1;

  /**
   * Server codes for a cloud account that does not exist and for a wrong password.
   */
  public static final int GAME_CLOUD_USER_NOT_EXISTS = 201113;
  public static final int GAME_CLOUD_USER_PASSWORD_NOT_CORRECT = 201114;

  public static final int CODE_BIND_CANCEL_NO_TOKEN = -1003;
  public static final int CODE_BIND_CANCEL_TOKEN_EXPIRED = -1004;

  //服务端返回的错误码
  public static final int CODE_SERVER_INNER_ERROR = 100200500;
  public static final int CODE_MULTI_USER_TOKEN = 100110031;
  //HTTP 请求错误码
  public static final int CODE_HTTP_ERROR_NO_NETWORK = -1000;//无网络请求错误码
  public static final int CODE_HTTP_ERROR_PARAMETER_ERROR = -1001;

  public static final int CODE_HTTP_SERVER_ERROR = 0;
  public static final int CODE_TOKEN_NOT_EXISTENT = -1005;
  /**
   * Has five digits, so it stays distinct from the four-digit codes -1000 to -1005 above.
   */
  public static final int CODE_HTTP_NETWORK_TIMEOUT = -10002;
  public static final int CERTIFICATION_FAILD_NOT_LOGIN = -100;
  public static final int CERTIFICATION_FAILD_USER_CANCEL = -101;
  public static final int CERTIFICATION_FAILD_NETWORK_ERROR = -102;
  public static final int CERTIFICATION_FAILD_TOURIST_LOGIN_NOT_SUPPORT = -103;
}
