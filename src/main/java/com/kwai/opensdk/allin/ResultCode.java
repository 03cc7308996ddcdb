package com.kwai.opensdk.allin;

/**
 * 交互请求响应结果
 */
public class ResultCode {

  /**
   * 登录时没有 Activity 处于前台状态时的错误状态码
   */
  public static final int LOGIN_FAIL_NO_ACTIVITY = 1001;
  /**
   * 用户拒绝授权登录或取消授权登录
   */
  public static final int LOGIN_FAIL_CANCEL_BY_USER = 1002;
  /**
   * 应用未安装导致无法登录
   */
  public static final int LOGIN_FAIL_CANCEL_APP_NO_INSTALL_OR_NOT_SUPPORT = 1003;

  /**
   * refresh token 过期，登录过期
   */
  public static final int LOGIN_FAIL_REFRESH_TOKEN = 1004;

  /**
   * 支付时没有 Activity 处于前台状态时的错误状态码
   */
  public static final int PAY_FAIL_NO_ACTIVITY = 1005;

  /**
   * 用户拒绝授权支付
   */
  public static final int PAY_FAIL_CANCEL_BY_USER = 1006;

  /**
   * 开直播没有 gametoken
   */
  public static final int LIVE_FAIL_NO_GAMETOKEN = 1007;
  /**
   * 用户拒绝授权开直播
   */
  public static final int LIVE_FAIL_CANCEL_BY_USER = 1008;
  /**
   * 用户点击开直播时没有 Activity 处于前台状态
   */
  public static final int LIVE_FAIL_NO_ACTIVITY = 1009;

  /**
   * 看直播没有 gametoken
   */
  public static final int WATCH_LIVE_FAIL_NO_GAMETOKEN = 1010; // 没有gametoken

  /**
   * 用户取消授权看直播
   */
  public static final int WATCH_LIVE_FAIL_CANCEL_BY_USER = 1011; // 用户取消

  /**
   * 用户点击看直播时没有 Activity 处于前台状态
   */
  public static final int WATCH_LIVE_FAIL_NO_ACTIVITY = 1012; // 没找到activity


  /**
   * The bind codes continue the 1001–1012 sequence used by the login, pay and live failure codes
   * above.
   */
  public static final int BIND_FAIL_NO_NET = 1013; // 无网络连接
  public static final int BIND_FAIL_CANCEL_BY_USER = 1014; // 用户取消绑定

  public static final int LOGIN_FAIL_SCOPE_ERROR = 1013; // scope错误


  /**
   * 防沉迷错误码
   */
  public static final int LOGIN_FAIL_ANTI_ADDICT = -100300100;

  /**
   * 实名认证失败错误码
   */
  public static final int LOGIN_FAIL_CERTIFICATION = -100300101;
}
