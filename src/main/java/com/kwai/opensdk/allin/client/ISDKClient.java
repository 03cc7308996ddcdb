package com.kwai.opensdk.allin.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.kwai.common.AllInExitListener;
import com.kwai.common.FeaturesListType;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.download.model.DownloadResourceType;
import com.kwai.common.internal.download.model.DownloadStatusType;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;

import java.util.Map;

/**
 * Contract that AllInSDKClient forwards to. The implementation is created by class name at load
 * time, with MockSDKClient as the fallback, so a method added here must also be implemented there
 * and exposed through the facade. Boolean methods are read by the facade as "the action was
 * started"; the facade itself returns false when there is no client.
 */
public interface ISDKClient {

  /**
   * SDK 初始化。
   * @param listener 初始化完成的回调。
   * @param appid 由开发人员描述的游戏 id。
   * @param features 需要获取的功能列表。
   */
  void init(boolean debug, AllInInitListener listener, String appid, int[] features);


  /**
   * 获取渠道
   * @return 返回渠道
   */
  String getChannel();

  /**
   * 设置渠道
   * @param channelParams 由开发人员描述的渠道对应 key 值。
   */
  void setChannelParams(Map<String, String> channelParams);

  /**
   * 获取渠道对应 sdk 版本号
   * @return 返回 sdk 版本号
   */
  String getChannelSdkVersion();

  /**
   * 登录，需要开发人员实现 AllInUserListener 定义登录结果回调。
   * @param userListener 登录结果回调 。
   */
  void login(AllInUserListener userListener);

  /**
   * 带有回调的账号登录接口，需要开发人员实现 AllInUserListener 定义登录结果回调。
   *
   * @param userListener 登录结果回调。
   * @param login        登录方式
   */
  boolean login(AllInUserListener userListener, UserType.Login login);


  /**
   * 发送游戏所使用的货币（充值金额）
   * @param price 由开发人员描述的充值金额。
   */
  void reportGameConsumption(double price);

  /**
   * 刷新 token
   * @param allInUserListener 刷新结果回调。
   */
  void refreshToken(AllInUserListener allInUserListener);

  /**
   * 切换账号。
   * 游戏自身实现切换账号的提示框的界面，当用户选择确认切换账号时调用该接口。
   */
  void switchLogin();

  /**
   * The facade passes the login type straight through, with no default substituted for null.
   */
  void switchLogin(UserType.Login login);

  /**
   * 用户支付。
   * @param payModel 支付参数。
   * @param payListener 支付结果回调。
   */
  void pay(PayModel payModel, AllInPayListener payListener);


  /**
   * 退出应用。
   *需要游戏自身实现退出游戏的提示框的界面，当用户选择确认退出登录时调用该接口。
   * @param listener 退出应用结果回调。
   */
  boolean exitApp(AllInExitListener listener);

  /**
   * 开启实名认证，需要实现 AllInRealNameListener 接口定义认证结果回调
   * @param allInRealNameListener 实名认证结果回调。
   */
  void realNameRegister(AllInRealNameListener allInRealNameListener);

  /**
   * 查询防沉迷信息，需要实现 AllInRealNameListener 接口定义防沉迷信息回调
   * @param allInRealNameListener 防沉迷信息回调。
   */
  void queryAntiAddiction(AllInRealNameListener allInRealNameListener);

  /**
   * 主动获取防沉迷信息，不需要注册回调
   */
  AddictionInfo getAddictionInfo();


  /**
   * 绑定用户信息。在绑定账号后调用 SDK 绑定内部接口。
   *
   */
  boolean bind();

  /**
   * 绑定用户信息。在绑定账号后调用 SDK 绑定内部接口。
   * @param login 登录类型。
   */
  boolean bind(UserType.Login login);

  /**
   * 注销
   * @param allInUserListener
   */
  void logoff(AllInUserListener allInUserListener);

  /**
   * 更改初始化游戏是申明需要权限
   *
   * @param featuresType 游戏所在版本的功能。
   * @param customAuth   除了SDK声明需要的权限外，可以额外申请的权限。
   */
  void registerFeatures(FeaturesListType featuresType, Map<String, String> customAuth);

  /**
   * Application 生命周期
   * onAttachBaseContext 叫当前 app 来管理
   * @param application 当前 app。
   */
  void onAppAttachBaseContext(Application application);


  /**
   * Application 生命周期
   * onCreate
   * @param application 当前 app。
   */
  void onAppCreate(Application application);

  /**
   * Application 生命周期
   * onTerminate
   */
  void onAppTerminate();

  /**
   * Application 生命周期
   * onConfigurationChanged
   * @param newConfig 发生手机属性改变的时候回调新配置。
   */
  void onAppConfigurationChanged(Configuration newConfig);

  /**
   * Activity 生命周期
   * 叫当前 Activity 来管理。onRestart。
   *
   * @param activity 当前 activity。
   */
  void onRestart(Activity activity);

  /**
   * Activity 生命周期
   * 叫当前 Activity 来管理。onNewIntent。
   *
   * @param activity 当前 activity。
   * @param intent 为最新 activity 的 intent。
   */
  void onNewIntent(Activity activity, Intent intent);

  /**
   * Activity 生命周期
   * 叫当前 Activity 来管理。onConfigurationChanged。
   *
   * @param activity 当前 activity。
   * @param newConfig 发生手机属性改变的时候回调新配置。
   */
  void onConfigurationChanged(Activity activity, Configuration newConfig);
  /**
   * Activity 生命周期
   * 叫当前 Activity 来管理。onRequestPermissionsResult。
   *
   * @param activity 当前 activity。
   * @param requestCode 请求码。
   * @param permissions 表征运行权限的一个字符串数组。
   * @param grantResults 包含着与 permissions[] 参数中的 String[] 对象对用的权限授予的结果。
   */
  void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                              int[] grantResults);

  /**
   * Activity 生命周期
   * 叫当前 Activity 来管理。onActivityResult。 用于接受 Activity 的返回结果。
   *
   * @param activity 当前 activity。
   * @param requestCode 请求码。
   * @param resultCode 结果码。
   * @param data 为结果传递对应数据的 intent。
   */
  void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);


  /**
   * 显示悬浮窗
   * 可以不配合 hideFloat 使用
   */
  void showFloat(Activity activity);

  /**
   * 隐藏悬浮窗
   * 必须和 showFloat 一起使用
   */
  void hideFloat(Activity activity);

  /**
   * 关闭悬浮窗展示
   */
  void closeFloat();

  /**
   * 显示账号中心
   */
  void showAccountCenter(Activity activity);


  /**
   * 调起意见反馈页
   */
  boolean showFeedBackActivity(Activity activity);


  /**
   * 展示提现商品列表
   * @param activity
   * @param redirectUrl 跳转地址
   */
  void showCashList(Activity activity, String redirectUrl);

  /**
   * 提现申请
   * @param activity
   * @param itemId 提现商品id
   */
  void cash(Activity activity, String itemId, int count, AllInCashListener listener);

  /**
   * The facade forwards the model unchanged.
   */
  void reportExtraData(ReportModel model);

  /**
   * 批量下载上报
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
   * @param androidOrientation 附加字段
   * @param androidRotation 附加字段
   */
  void onCDNResourceDownloadReport(String resourceId, String resourceUrl,
      String resourceVersion, String resourcePath, DownloadStatusType downloadStatusType,
      String downloadResult, long downloadSize, DownloadResourceType downloadResourceType,
      long blockCount, long ipSendTime, long sendTime, int recvTime, String extra, String androidOrientation, String androidRotation);

}
