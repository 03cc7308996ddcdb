package com.kwai.opensdk.allin.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.kwai.common.AllInExitListener;
import com.kwai.common.FeaturesListType;
import com.kwai.common.GlobalData;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.download.model.DownloadResourceType;
import com.kwai.common.internal.download.model.DownloadStatusType;
import com.kwai.common.internal.log.GameLog;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.upgrade.AllInApkUpgradeListener;
import com.kwai.common.internal.upgrade.UpdateManager;
import com.kwai.common.mock.MockSDKClient;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
import com.kwai.opensdk.MultiGame;

import java.util.Map;

/**
 * 对外交互类
 */
public class AllInSDKClient {

  /**
   * Set once in the static block below and never reassigned in this class. After class load it is
   * never null, so the null guards only fall back to the defaults shown.
   */
  private static ISDKClient sISDKClient;

  static {
    // The implementation is loaded by name, so this class does not reference it at compile time.
    // Any Exception here selects the mock: class not found, no accessible no-arg constructor, or a
    // ClassCastException if it is not an ISDKClient. Errors thrown while that class initialises
    // are not caught.
    try {
      Class<?> loginClientClass = Class.forName(
          "com.kwai.opensdk.AllInSdkClient");
      sISDKClient = (ISDKClient) loginClientClass.newInstance();
    } catch (Exception e) {
      e.printStackTrace();
      // The fallback keeps every facade method callable when the named implementation cannot be
      // created.
      sISDKClient = new MockSDKClient();
    }
  }

  /**
   * SDK 初始化。
   * @param listener 初始化完成的回调。
   * @param appid 由开发人员描述的游戏 id。
   * @param features 需要获取的功能列表。
   */
  public static void init(AllInInitListener listener, String appid, int[] features) {
    // Every init overload ends in the five-argument version. This one passes debug = false and no
    // upgrade listener.
    init(false, listener, appid, features, null);
  }

  public static void init(AllInInitListener listener, String appid, int[] features, AllInApkUpgradeListener allInApkUpgradeListener) {
    init(false, listener, appid, features, allInApkUpgradeListener);
  }

  public static void init(boolean debug, AllInInitListener listener, String appid, String gameId, int[] features) {
    // 多游戏
    MultiGame.getInstance().switchGame(gameId);
    init(debug, listener, appid, features, null);
  }

  public static void init(boolean debug, AllInInitListener listener, String appid, int[] features) {
    init(debug, listener, appid, features, null);
  }
  public static void init(boolean debug, AllInInitListener listener, String appid, int[] features, AllInApkUpgradeListener allInApkUpgradeListener) {
    // The upgrade listener is set on every init, even when it is null from overloads that take
    // none, and always before the client's init.
    UpdateManager.getInstance().setAllinApkUpgradeListener(allInApkUpgradeListener);
    if (sISDKClient != null) sISDKClient.init(debug, listener, appid, features);
  }

  /**
   * 设置发布应用市场
   * @param appMarket 由开发人员描述的应用市场对应 key 值。
   */
  @Deprecated
  private static void setPublishAppMarket(String appMarket) {
    GlobalData.setPublishAppMarket(appMarket);
  }

  /**
   * 获取渠道
   * @return 返回渠道
   */
  public static String getChannel() {
    // Returns an empty string, never null, when there is no client.
    if(sISDKClient != null) return sISDKClient.getChannel();
    return "";
  }

  /**
   * 设置渠道
   * @param channelParams 由开发人员描述的渠道对应 key 值。
   */
  public static void setChannelParams(Map<String, String> channelParams) {
    if (sISDKClient != null) sISDKClient.setChannelParams(channelParams);
  }



  /**
   * 获取渠道对应 sdk 版本号
   * @return 返回 sdk 版本号
   */
  public static String getChannelSdkVersion() {
    if (sISDKClient != null) return sISDKClient.getChannelSdkVersion();
    return "";
  }

  /**
   * 获取 SDK 版本号
   * @return 返回 SDK 版本号
   */
  public static String getVersion() {
    // The SDK version is a constant in this class; it is not read from the client.
    return "1.14.7";
  }


  /**
   * 登录，需要开发人员实现 AllInUserListener 定义登录结果回调。
   * @param userListener 登录结果回调 。
   */
  public static void login(AllInUserListener userListener) {
    if (sISDKClient != null) sISDKClient.login(userListener);
  }

  /**
   * 登录，需要开发人员实现 AllInUserListener 定义登录结果回调。
   * @param userListener 登录结果回调。
   * @param login 登录方式
   * @return true 执行
   * @return false 不执行
   */
  public static boolean login (AllInUserListener userListener, UserType.Login login) {
    // false means login was not started, including when there is no client.
    if (null != sISDKClient) return sISDKClient.login(userListener, login);
    else return false;
  }

  /**
   * 发送游戏所使用的货币（充值金额）
   * @param price 由开发人员描述的充值金额 。
   */
  public static void reportGameConsumption(double price) {
    if (sISDKClient != null) {
      sISDKClient.reportGameConsumption(price);
    }
  }

  /**
   * 刷新 token
   * @param allInUserListener 刷新结果回调。
   */
  public static void refreshToken(AllInUserListener allInUserListener) {
    if (sISDKClient != null) sISDKClient.refreshToken(allInUserListener);
  }

  /**
   * 退出登录。
   *需要游戏自身实现退出登录的提示框的界面，当用户选择确认退出登录时调用该接口。
   *@param allInUserListener 退出登录结果回调。
   */
  public static void logoff(AllInUserListener allInUserListener) {
    if (sISDKClient != null) sISDKClient.logoff(allInUserListener);
  }

  public static void getUserInfo(AllInUserInfoListener listener) {
    // Goes straight to KwaiUserDispatcher and does not depend on which ISDKClient was loaded. The
    // same holds for getGameId and getGameToken.
    KwaiUserDispatcher.getInstance().queryUserInfo(listener);
  }

  public static String getGameId(){
    return KwaiUserDispatcher.getInstance().getGameId();
  }

  /**
   * Whether the logged-in user was registered by this login (false when nobody is logged in).
   */
  public static boolean isNewUser() {
    return KwaiUserDispatcher.getInstance().isNewUser();
  }

  public static String getGameToken(){
    // KwaiSocialAPI sends this value as the game_token cookie.
    return KwaiUserDispatcher.getInstance().getToken();
  }

  /**
   * 用户支付。
   * @param payModel 支付参数。
   * @param payListener 支付结果回调。
   */
  public static void pay(PayModel payModel, AllInPayListener payListener) {
    if (sISDKClient != null) sISDKClient.pay(payModel, payListener);
  }

  /**
   * 退出应用。
   *需要游戏自身实现退出游戏的提示框的界面，当用户选择确认退出登录时调用该接口。
   * @param listener 退出应用结果回调。
   * @return true 执行
   * @return false 不执行
   */
  public static boolean exitApp(AllInExitListener listener) {
    if (sISDKClient != null) return sISDKClient.exitApp(listener);
    else return false;
  }

  /**
   * 开启实名认证，需要实现 AllInRealNameListener 接口定义认证结果回调
   * @param allInRealNameListener 实名认证结果回调。
   */
  public static void realNameRegister(AllInRealNameListener allInRealNameListener) {
    if (sISDKClient != null) sISDKClient.realNameRegister(allInRealNameListener);
  }

  /**
   * 实名认证
   */
  public static void realNameRegister() {
    if (sISDKClient != null) {
      // Starts real-name verification with a null listener, so no result callback is registered.
      sISDKClient.realNameRegister(null);
    }
  }

  /**
   * 查询防沉迷信息，需要实现 AllInRealNameListener 接口定义防沉迷信息回调
   * @param allInRealNameListener 防沉迷信息回调。
   */
  public static void queryAntiAddiction(AllInRealNameListener allInRealNameListener) {
    if (sISDKClient != null) sISDKClient.queryAntiAddiction(allInRealNameListener);
  }

  /**
   * 主动获取防沉迷信息，不需要注册回调
   */
  public static AddictionInfo getAddictionInfo() {
    if (sISDKClient != null) return sISDKClient.getAddictionInfo();
    // Returns a freshly constructed AddictionInfo instead of null when there is no client.
    return new AddictionInfo();
  }


  /**
   * 绑定用户信息。在绑定账号后调用 SDK 绑定内部接口。
   * @param login 登录类型。
   */
  public static void bind(UserType.Login login) {
    // The boolean returned by the client's bind(login) is discarded here.
    if (sISDKClient != null) sISDKClient.bind(login);
  }

  /**
   * 绑定用户信息。在绑定账号后调用 SDK 绑定内部接口。
   *
   */
  public static boolean bind() {
    if (sISDKClient != null) {
      return sISDKClient.bind();
    } else {
      return false;
    }
  }

  /**
   * 切换账号。
   * 游戏自身实现切换账号的提示框的界面，当用户选择确认切换账号时调用该接口。
   */
  public static void switchLogin() {
    if (sISDKClient != null) sISDKClient.switchLogin();
  }

  /**
   * 切换账号。
   * 游戏自身实现切换账号的提示框的界面，当用户选择确认切换账号时调用该接口。
   * @param login 登录类型。
   */
  public static void switchLogin(UserType.Login login) {
    if (sISDKClient != null) sISDKClient.switchLogin(login);
  }

  /**
   * 普通性能日志使用 printlnLog 接口打印。目前日志系统支持 debug、info、warn、error 等级,更改打印日志使用
   * printlnLog(ILog.LogLevel level, String tag, String info).
   *
   * @param level 打印日志使用的方法(VERBOSE("v"), DEBUG("d"), INFO("i"), WARN("w"), ERROR("e"))。
   * @param info  打印日志显示字匹
   */
  public static void printlnLog(ILog.LogLevel level, String info) {
    // Logging goes to GameLog directly and works without sISDKClient.
    GameLog.writeLog(level, info);
  }

  /**
   * 以指定 tag 打印普通性能日志。
   *
   * @param level 打印日志使用的方法(VERBOSE("v"), DEBUG("d"), INFO("i"), WARN("w"), ERROR("e"))。
   * @param tag   日志系统打印日志关键字。
   * @param info  打印日志显示字匹。
   */
  public static void printlnLog(ILog.LogLevel level, String tag, String info) {
    GameLog.writeLog(level, tag, info);
  }

  /**
   * 更改初始化游戏是申明需要权限
   *
   * @param featuresType 游戏所在版本的功能。
   * @param customAuth   除了SDK声明需要的权限外，可以额外申请的权限。
   */
  public static void registerFeatures(FeaturesListType featuresType, Map<String, String> customAuth) {
    if (sISDKClient != null) sISDKClient.registerFeatures(featuresType, customAuth);
  }

  /**
   * 执行传入的重试任务
   */
  public static void retry(Runnable runnable){
    // Runs the task synchronously on the caller's thread. A null runnable throws
    // NullPointerException.
    runnable.run();
  }

  /**
   * Application 生命周期
   * onAttachBaseContext 叫当前 app 来管理
   *
   * @param application 当前 app。
   */
  public static void onAppAttachBaseContext(Application application) {
    if (sISDKClient != null) sISDKClient.onAppAttachBaseContext(application);
  }

  /**
   * Application 生命周期
   * onAttachBaseContext 叫当前 app 来管理，context 不会被使用。
   *
   * @param application 当前 app。
   * @param context 当前上下文对象。
   */
  public static void onAppAttachBaseContext(Application application, Context context) {
    // The context argument is dropped; only the application is forwarded, same as the one-argument
    // overload.
    if (sISDKClient != null) sISDKClient.onAppAttachBaseContext(application);
  }

  /**
   * Application 生命周期
   * 叫当前 app 来管理。onCreate
   *
   * @param application 当前 app。
   */
  public static void onAppCreate(Application application) {
    if (sISDKClient != null) sISDKClient.onAppCreate(application);
  }

  /**
   * Application 生命周期
   * 叫当前 app 来管理。onTerminate
   */
  public static void onAppTerminate() {
    if (sISDKClient != null) sISDKClient.onAppTerminate();
  }

  /**
   * Application 生命周期
   * 叫当前 app 来管理。onConfigurationChanged
   *
   * @param newConfig 发生手机属性改变的时候回调新配置。
   */
  public static void onAppConfigurationChanged(Configuration newConfig) {
    if (sISDKClient != null) sISDKClient.onAppConfigurationChanged(newConfig);
  }

  /**
   * Activity 生命周期
   * 叫当前 Activity 来管理。onRestart。
   *
   * @param activity 当前 activity。
   */
  public static void onRestart(Activity activity) {
    if (sISDKClient != null) sISDKClient.onRestart(activity);
  }

  /**
   * Activity 生命周期
   * 叫当前 Activity 来管理。onNewIntent。
   *
   * @param activity 当前 activity。
   * @param intent 为最新 activity 的 intent。
   */
  public static void onNewIntent(Activity activity, Intent intent) {
    if (sISDKClient != null) sISDKClient.onNewIntent(activity, intent);
  }

  /**
   * Activity 生命周期
   * 叫当前 Activity 来管理。onConfigurationChanged。
   *
   * @param activity 当前 activity。
   * @param newConfig 发生手机属性改变的时候回调新配置。
   */
  public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
    if (sISDKClient != null) sISDKClient.onConfigurationChanged(activity, newConfig);
  }
  /**
   * Activity 生命周期
   * 叫当前 Activity 来管理。onRequestPermissionsResult。
   *
   * @param activity 当前 activity。
   * @param requestCode 请求码。
   * @param permissions 表征运行权限的一个字符串数组。
   * @param grantResults 包含着与 permissions[] 参数中的 String[] 对象对用的权限授予的结果。
   */
  public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    if (sISDKClient != null) sISDKClient.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }

  /**
   * Activity 生命周期
   * 叫当前 Activity 来管理。onActivityResult。
   *
   * @param activity 当前 activity。
   * @param requestCode 请求码。
   * @param resultCode 结果码。
   * @param data 为结果传递对应数据的 intent。
   */
  public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (sISDKClient != null) sISDKClient.onActivityResult(activity, requestCode, resultCode, data);
  }


  /**
   * 显示悬浮窗
   * 可以不配合 hideFloat 使用
   */
  public static void showFloat(Activity activity) {
    if (sISDKClient != null) {
      sISDKClient.showFloat(activity);
    }
  }

  /**
   * 隐藏悬浮窗
   * 必须和 showFloat 一起使用
   */
  public static void hideFloat(Activity activity) {
    if (sISDKClient != null) {
      sISDKClient.hideFloat(activity);
    }
  }

  /**
   * 关闭悬浮窗展示
   */
  public static void closeFloat() {
    if (sISDKClient != null) {
      sISDKClient.closeFloat();
    }
  }

  /**
   * 显示账号中心
   */
  public static void showAccountCenter(Activity activity) {
    if (sISDKClient != null) {
      sISDKClient.showAccountCenter(activity);
    }
  }

  /**
   * 调起意见反馈页
   */
  public static boolean showFeedBackActivity(Activity activity) {
    if (sISDKClient != null) {
      return sISDKClient.showFeedBackActivity(activity);
    }
    return false;
  }

  /**
   * 展示提现商品列表
   * @param activity
   * @param redirectUrl 跳转地址
   */
  public static void showCash(Activity activity, String redirectUrl) {
    if (sISDKClient != null) {
      // The client method is named showCashList; redirectUrl is passed through unchanged.
      sISDKClient.showCashList(activity, redirectUrl);
    }
  }

  /**
   * 提现申请
   * @param activity
   * @param itemId 提现商品id
   */
  public static void cash(Activity activity, String itemId, int count, AllInCashListener listener) {
    if (sISDKClient != null) {
      // count is forwarded as given; this method does not check its range.
      sISDKClient.cash(activity, itemId, count, listener);
    }
  }

  /**
   * 上报用户扩展信息
   * @param model
   */
  public static void reportExtraData(ReportModel model) {
    if (sISDKClient != null) {
      sISDKClient.reportExtraData(model);
    }
  }

  /**
   * 批量下载上报，最后两个参数以空字符串传入
   * @param resourceId 业务类型
   * @param resourceUrl 资源url
   * @param resourceVersion 资源版本
   * @param resourcePath 资源路径
   * @param downloadStatusType 下载状态类型
   * @param downloadResult 下载结果码
   * @param downloadSize 下载大小
   * @param downloadResourceType 下载资源类型
   * @param blockCount 分块数
   * @param ipSendTime 耗时
   * @param sendTime 发送耗时
   * @param recvTime 接受耗时
   * @param extra 拓展字段
   */
  public static void onCDNResourceDownloadReport(String resourceId, String resourceUrl,
      String resourceVersion, String resourcePath, DownloadStatusType downloadStatusType,
      String downloadResult, long downloadSize, DownloadResourceType downloadResourceType,
      long blockCount, long ipSendTime, long sendTime, int recvTime, String extra) {
    if (sISDKClient != null) {
      // The last two interface parameters, androidOrientation and androidRotation, are always sent
      // as empty strings, so callers of this facade cannot set them. recvTime is an int while the
      // other durations are long.
      sISDKClient.onCDNResourceDownloadReport(resourceId, resourceUrl, resourceVersion, resourcePath,
          downloadStatusType, downloadResult, downloadSize, downloadResourceType, blockCount,
          ipSendTime, sendTime, recvTime, extra, "", "");
    }
  }


}
