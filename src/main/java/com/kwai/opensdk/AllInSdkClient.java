/*
 * Acts as the SDK's central client: it starts the SDK from the Application callbacks, reports init
 * results to the game, and forwards login, pay, cash-out, exit and report calls to the user, pay
 * and cash dispatchers or to the ISdk plugin. The expected order is onAppAttachBaseContext, then
 * onAppCreate, then init, and only then the user-facing calls; most of those calls throw
 * IllegalStateException while GlobalData has no context. Application and Activity callbacks are
 * relayed to the registered IApplicationListener and ActivityLifeCycleListener lists. The channel
 * name and channel SDK version are cached in static fields shared by every instance.
 */
package com.kwai.opensdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.kwai.allin.annotation.CheckRecorder;
import com.kwai.allin.annotation.ForCheck;
import com.kwai.allin.annotation.NeedCheck;
import com.kwai.common.ActivityLifeCycleListener;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInExitListener;
import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.FeaturesListType;
import com.kwai.common.GlobalData;
import com.kwai.common.IApplicationListener;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.ab.ABConfigTask;
import com.kwai.common.action.ActionTask;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.download.CDNDownloadTask;
import com.kwai.common.internal.download.model.DownloadResourceType;
import com.kwai.common.internal.download.model.DownloadStatusType;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.log.LogTask;
import com.kwai.common.internal.manager.CheckManager;
import com.kwai.common.internal.monitor.MonitorHelper;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.report.model.Report;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.web.AllInWebViewActivity;
import com.kwai.common.mock.KwaiMockDataRegistry;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.SdkDataLoader;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.plugins.router.KwaiCashDispatcher;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.push.Push;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.ISDKClient;
import com.kwai.opensdk.allin.internal.task.AzerothInit;
import com.kwai.opensdk.kwaigame.client.Share;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackClient;
import com.kwai.common.internal.manager.LogReportManager.UploadLogProcesser;
import com.kwai.opensdk.kwaigame.internal.multidex.MultiDex;
import com.kwai.opensdk.kwaigame.internal.sensitive.SensitiveImpl;
import com.kwai.opensdk.kwaigame.internal.task.AntiAddictionHostingTask;
import com.kwai.opensdk.kwaigame.internal.task.DeviceReportTask;
import com.kwai.opensdk.kwaigame.internal.task.IdentifierCollectionTask;
import com.kwai.opensdk.kwaigame.internal.task.KwaiShareVideoDownloadTask;
import com.kwai.opensdk.kwaigame.internal.task.SDKCheckTask;
import com.kwai.opensdk.kwaigame.internal.task.SecurityTask;
import com.kwai.opensdk.kwaigame.internal.task.UpdateTask;
import com.kwai.opensdk.kwaigame.internal.task.UserFeedBackStatusTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@NeedCheck
public class AllInSdkClient implements ISDKClient {

  /**
   * Main-looper handler that onRequestPermissionsResult sends message 100 to when the init
   * permission request comes back.
   */
  private Handler handler;
  /**
   * Channel name reported by the ISdk plugin. It is set in initChannelSdk during onAppCreate, or
   * lazily by getChannel, and onInitResult treats an empty value as a failed channel init.
   */
  private static String channel;
  /**
   * Cached plugin version; getChannelSdkVersion asks the plugin again while this is null or empty.
   */
  private static String channelSdkVersion;

  /**
   * Returns false when no Activity has been tracked yet, because a permission request needs one.
   * Below API 23 it returns true without checking anything. On API 23 and above it collects every
   * one of the five permissions that PermissionUtil reports as missing, requests them together
   * under INIT_PERMISSION, and returns false. The answer then arrives later through
   * onRequestPermissionsResult.
   */
  public static boolean checkPermissions() {
    Flog.d("permission", "check");
    Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
    if (activity == null) {
      Flog.d("permission", "activity is null");
      return false;
    }
    boolean hasPermission = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String[] permissionStrs = {
          Manifest.permission.INTERNET,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.ACCESS_NETWORK_STATE,
          Manifest.permission.ACCESS_WIFI_STATE
      };
      List<String> notHavePer = new ArrayList<>(permissionStrs.length);
      for (String permission : permissionStrs) {
        if (!PermissionUtil.checkPermission(permission)) {
          notHavePer.add(permission);
        }
      }
      if (notHavePer.size() > 0) {
        Flog.d("perimission", "not have:" + notHavePer.toString());
        PermissionUtil
          .requestPermissions(activity, notHavePer.toArray(new String[notHavePer.size()]),
            PermissionUtil.PermissionType.INIT_PERMISSION);
        hasPermission = false;
      }
    }
    return hasPermission;
  }

  /**
   * The handler is bound to the main looper, so messages from onRequestPermissionsResult are
   * handled on the UI thread whatever thread sends them.
   */
  public AllInSdkClient() {
    handler = new SdkInitHandler(this, Looper.getMainLooper());
  }

  /**
   * Returns false, so init skips checkPermissions and goes on as if every permission were held.
   */
  private boolean shouldCheckPermissions() {
    return false;
  }

  // 1 = user plugin, 2 = pay plugin, 3 = log plugin
  private void onInitResult(int[] type) {
    StringBuilder errorInit = new StringBuilder();
    if (type != null && type.length > 0) {
      for (Integer aType : type) {
        if (aType == 1) {
          boolean user = KwaiUserDispatcher.getInstance().isSupport("");
          if (!user) {
            errorInit.append(aType).append(" ");
          }
          continue;
        }
        if (aType == 2) {
          boolean pay = KwaiPayDispatcher.getInstance().isMethodSupport("pay");
          if (!pay) {
            errorInit.append(aType).append(" ");
          }
          continue;
        }
        if (aType == 3) {
          ILog log = PluginsManager.getInstance().getPluginInstance(ILog.class);
          if (log == null) {
            errorInit.append(aType).append(" ");
          }
          continue;
        }
        errorInit.append(aType).append(" ");
      }
    }
    // An empty manifest value skips the version comparison below, so only a present but different
    // ALLIN_VERSION_NAME stops init.
    String sdkVersion = AllInSdkUtil.getMetaDataByKey("ALLIN_VERSION_NAME");

    if (errorInit.length() > 0) {
      GlobalData.getAllInSdkListener().onError(1002,
        "The following plugs initialization failed:[" + errorInit.toString().trim() + "]");
    } else if (TextUtils.isEmpty(channel)) {
      GlobalData.getAllInSdkListener()
        .onError(1002, "Channel SDK init fail");
    } else {
      // The throw escapes init, so TaskDespatchManager.onInitSuccess is not reached after a
      // mismatch.
      if ((!TextUtils.isEmpty(sdkVersion)) && (!sdkVersion.equals("1.14.7"))) {

        throw new RuntimeException("The current SDK version is 1.14.7"
          + ", but the Android Manifest version is " + sdkVersion
          + ".\nPlease add the following data to AndroidManifest:\n" + "<meta-data "
          + "android:name=\"ALLIN_VERSION_NAME\" " + "android:value=\""
          + "1.14.7" + "\"/>");
      } else {
        GlobalData.getAllInSdkListener().onSuccess(channel);
      }
    }
  }

  /**
   * Queues the background tasks with the dispatcher in this order. onAppCreate calls this before
   * TaskDespatchManager.onAppStart, and init later calls onInitSuccess.
   */
  private void initTasks() {
    TaskDespatchManager.addTask(new SecurityTask());
    TaskDespatchManager.addTask(new ConfigTask());
    TaskDespatchManager.addTask(new UpdateTask());
    TaskDespatchManager.addTask(new ActionTask(new UploadLogProcesser()));
    TaskDespatchManager.addTask(ABConfigTask.getInstance());
    TaskDespatchManager.addTask(UserFeedBackStatusTask.getInstance());
    TaskDespatchManager.addTask(new LogTask());
    TaskDespatchManager.addTask(new CDNDownloadTask());
    TaskDespatchManager.addTask(new IdentifierCollectionTask());
    TaskDespatchManager.addTask(new DeviceReportTask());
    TaskDespatchManager.addTask(new AntiAddictionHostingTask());
    TaskDespatchManager.addTask(new SDKCheckTask());
    TaskDespatchManager.addTask(new KwaiShareVideoDownloadTask());
  }

  /**
   * Guard used by most user-facing calls. It relies on GlobalData's context, which
   * onAppAttachBaseContext and onAppCreate set, and throws rather than reporting through a
   * listener.
   */
  private void checkSdkInit() {
    if (GlobalData.getContext() == null) {
      Flog.e("checkInit", "login cancel,  allin sdk not init");
      throw new IllegalStateException("login cancel,  allin sdk not init");
    }
    Flog.d("checkInit", "check success");
  }

  /**
   * Throws when the kwai_app_id property is empty. onAppCreate runs it after copying any non-empty
   * value into CommonConfig, so setChannelParams must supply the id before Application.onCreate.
   */
  private void checkAppId() {
    String appId = GlobalData.getPropertieByKey("kwai_app_id", "");
    if (TextUtils.isEmpty(appId)) {
      throw new RuntimeException(
        "kwai_app_id is null,please set before Application -> onCreate() ");
    }
  }


  /**
   * Flow: fill in defaults, start the main SDK state, validate the listener and app id, run
   * channel and plugin init when a context exists, report through onInitResult, then notify the
   * task dispatcher. A null listener throws IllegalArgumentException. An empty app id reports
   * error 3004 and returns before the listener is stored and before onInitSuccess.
   */
  @Override
  @ForCheck(function = "init", model = "初始化", current = "init",
    expect = "init_success",
    next = "init_success")
  public void init(boolean debugMode, AllInInitListener sdkListener, String gameName,
                   int[] usePlug) {
    CheckRecorder.record("{\"next\":[\"init_success\"],\"expect\":[\"init_success\"],\"current\":\"init\",\"_method\":\"init\",\"function\":\"init\",\"model\":\"初始化\"}");
    // An empty game name falls back to the application's name; this reads GlobalData's context
    // before the null check further down.
    if (TextUtils.isEmpty(gameName)) {
      gameName = GlobalData.getContext().getApplicationInfo().name;
    }

    // A null or empty plugin list defaults to {1, 2}, so the user and pay plugins are checked but
    // the log plugin is not.
    if (usePlug == null || usePlug.length <= 0) {
      usePlug = new int[]{
        1,
        2
      };
    }

    // Sets the global debug flag before any later step reads it.
    KwaiGameConstant.DEBUG = debugMode;
    Flog.d("check-allin", "call init");
    KwaiGameSDK.initMain(ActivityLifeCycleManager.getInstance().getLastActivity());
    GlobalData.initMain(gameName);

    if (sdkListener == null) {
      Flog.d("init", "init fail:allInSdkListener is null");
      throw new IllegalArgumentException("AllInSdkListener can not be null");
    }
    if (TextUtils.isEmpty(CommonConfig.getInstance().getAppId())) {
      sdkListener.onError(3004, "AppId is empty");
      return;
    }
    GlobalData.setAllInSdkListener(sdkListener);
    // onInitResult runs even when permissions were not held and the plugin callbacks were skipped,
    // so the result still reaches the listener.
    if (GlobalData.getContext() != null) {
      KwaiUserDispatcher.getInstance().init();
      ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
      boolean hasPermission = true;
      if (shouldCheckPermissions()) {
        hasPermission = checkPermissions();
      }
      if (hasPermission) {
        if (sdk != null) {
          sdk.onInit();
        }
        List<IPlugin> listeners = PluginsManager.getInstance().getPluginList(IPlugin.class);
        if (listeners.size() > 0) {
          for (IPlugin listener : listeners) {
            listener.onInitWithActivity();
          }
        }
      }
      onInitResult(usePlug);
    } else {
      Flog.d("init", "init fail:Application in null");
      GlobalData.getAllInSdkListener()
        .onError(1002, "Application in null");
    }
    // Runs whether onInitResult reported success or an error, as long as it did not throw.
    TaskDespatchManager.onInitSuccess();

    // Shows a long toast when any of the user, pay or push test flags is set.
    if (KwaiGameConstant.isUserTest || KwaiGameConstant.isPayTest || KwaiGameConstant.isPushTest) {
      Toast.makeText(GlobalData.getContext(), "当前处于测试环境，请在发布前改为正式!!!!!!", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Delegates to the user dispatcher and returns its result unchanged; the same holds for the
   * overload that takes a login type.
   */
  @Override
  public boolean bind() {
    return KwaiUserDispatcher.getInstance().bind();
  }

  @Override
  public boolean bind(UserType.Login type) {
    return KwaiUserDispatcher.getInstance().bind(type);
  }

  @Override
  public void switchLogin(UserType.Login type) {
    KwaiUserDispatcher.getInstance().switchLogin(type);
  }

  /**
   * The third dispatcher argument is true for every type except STAND_ALONE; a null type also
   * gives true, because the comparison is made on the constant. The click is logged before the
   * init check, so it is recorded even when the call then throws.
   */
  @Override
  @ForCheck(function = "login_with_ui", model = "登录", current = "login",
    expect = "login_success",
    next = {
      "call_channel_login",
      "parse_result"
    })
  public boolean login(AllInUserListener listener, UserType.Login type) {
    CheckRecorder.record("{\"next\":[\"call_channel_login\",\"parse_result\"],\"expect\":[\"login_success\"],\"current\":\"login\",\"_method\":\"login\",\"function\":\"login_with_ui\",\"model\":\"登录\"}");
    Statics.logLoginClickWithType(type);
    checkSdkInit();
    return KwaiUserDispatcher.getInstance()
      .login(listener, type, !UserType.Login.STAND_ALONE.equals(type));
  }

  @Override
  public void switchLogin() {
    KwaiUserDispatcher.getInstance().switchLogin();
  }

  /**
   * Logs off through the user dispatcher once the SDK has started; the listener receives the
   * outcome.
   */
  @Override
  @ForCheck(function = "logoff", model = "登出", current = "logoff",
    expect = "logoff_success",
    next = {
      "call_channel_logoff",
      "logoff_success"
    })
  public void logoff(AllInUserListener listener) {
    CheckRecorder.record("{\"next\":[\"call_channel_logoff\",\"logoff_success\"],\"expect\":[\"logoff_success\"],\"current\":\"logoff\",\"_method\":\"logoff\",\"function\":\"logoff\",\"model\":\"登出\"}");
    checkSdkInit();
    KwaiUserDispatcher.getInstance().logoff(listener);
  }


  /**
   * Passes the amount straight to the user dispatcher without an init check or validation.
   */
  @Override
  public void reportGameConsumption(double cost) {
    KwaiUserDispatcher.getInstance().reportGameConsumption(cost);
  }

  @Override
  public void showFloat(Activity activity) {
    KwaiUserDispatcher.getInstance().showFloat(activity);
  }

  @Override
  public void hideFloat(Activity activity) {
    KwaiUserDispatcher.getInstance().hideFloat(activity);
  }

  @Override
  public void closeFloat() {
    KwaiUserDispatcher.getInstance().closeFloat();
  }

  @Override
  public void showAccountCenter(Activity activity) {
    KwaiUserDispatcher.getInstance().showAccountCenter(activity);
  }

  @Override
  public AddictionInfo getAddictionInfo() {
    return KwaiUserDispatcher.getInstance().getAddictionInfo();
  }

  /**
   * Both real-name calls require a started SDK, then hand the listener to the user dispatcher.
   */
  @Override
  public void queryAntiAddiction(AllInRealNameListener listener) {
    checkSdkInit();
    KwaiUserDispatcher.getInstance().queryAntiAddiction(listener);
  }

  @Override
  public void realNameRegister(AllInRealNameListener listener) {
    checkSdkInit();
    KwaiUserDispatcher.getInstance().realNameRegister(listener);
  }

  /**
   * Opens the cash list through the cash dispatcher once the SDK has started.
   */
  @Override
  @ForCheck(function = "show_cash_list", model = "提现", current = "show_cask",
    expect = {"cash_success", "cash_cancel"},
    next = "call_channel_cash_show")
  public void showCashList(Activity activity, String gameCash) {
    CheckRecorder.record("{\"next\":[\"call_channel_cash_show\"],\"expect\":[\"cash_success\",\"cash_cancel\"],\"current\":\"show_cask\",\"_method\":\"showCashList\",\"function\":\"show_cash_list\",\"model\":\"提现\"}");
    checkSdkInit();
    KwaiCashDispatcher.getInstance().showCashList(activity, gameCash);
  }

  @Override
  @ForCheck(function = "cash", model = "提现", current = "call_cash",
    expect = {"cash_success", "cash_cancel"},
    next = "call_channel_cash")
  public void cash(Activity activity, String gameCash, int amount, AllInCashListener listener) {
    CheckRecorder.record("{\"next\":[\"call_channel_cash\"],\"expect\":[\"cash_success\",\"cash_cancel\"],\"current\":\"call_cash\",\"_method\":\"cash\",\"function\":\"cash\",\"model\":\"提现\"}");
    checkSdkInit();
    KwaiCashDispatcher.getInstance().cash(activity, gameCash, amount, listener);
  }

  /**
   * The ISdk plugin decides first whether it handles exit, and without a plugin handleExit stays
   * false. ExitRunnable is posted to the UI thread with zero delay, so it runs after this method
   * has returned that same flag to the caller.
   */
  @Override
  @ForCheck(function = "exitApp", model = "退出", current = "exit_app",
    expect = "exit_app")
  public boolean exitApp(AllInExitListener listener) {
    CheckRecorder.record("{\"expect\":[\"exit_app\"],\"current\":\"exit_app\",\"_method\":\"exitApp\",\"function\":\"exitApp\",\"model\":\"退出\"}");
    checkSdkInit();
    Flog.logCustom("APP_EXIT", null);
    boolean handleExit = false;
    ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
    if (sdk != null) {
      handleExit = sdk.onExit(listener);
    }
    ThreadUtil.executeUIDelay(new ExitRunnable(this, handleExit, listener), 0L);
    return handleExit;
  }

  @Override
  @ForCheck(function = "userReport", model = "数据上报", current = "reportExtraData",
    expect = "reportExtraData")
  public void reportExtraData(ReportModel model) {
    CheckRecorder.record("{\"expect\":[\"reportExtraData\"],\"current\":\"reportExtraData\",\"_method\":\"reportExtraData\",\"function\":\"userReport\",\"model\":\"数据上报\"}");
    checkSdkInit();
    KwaiUserDispatcher.getInstance().reportExtraData(model);
  }

  /**
   * Throws IllegalArgumentException for null or empty maps. Otherwise the entries go to
   * GlobalData, where onAppCreate later reads kwai_app_id.
   */
  @Override
  public void setChannelParams(Map<String, String> params) {
    if (params == null || params.size() <= 0) {
      throw new IllegalArgumentException(" params is null");
    }
    GlobalData.setProperties(params);
  }

  /**
   * Returns the cached channel while it passes NoneUtil.isValidString; otherwise it asks the ISdk
   * plugin and caches the answer. Without a plugin it returns whatever the cache holds, which may
   * be null.
   */
  @Override
  public String getChannel() {
    if (NoneUtil.isValidString(channel)) {
      return channel;
    }
    ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
    if (sdk != null) {
      channel = sdk.getChannel();
    }
    return channel;
  }

  /**
   * Caches only non-empty versions. Without a plugin it returns "" and leaves the cache untouched.
   */
  @Override
  public String getChannelSdkVersion() {
    if (!TextUtils.isEmpty(channelSdkVersion)) {
      return channelSdkVersion;
    }
    ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
    if (sdk != null) {
      channelSdkVersion = sdk.getVersion();
      return channelSdkVersion;
    }
    return "";
  }

  /**
   * Returns false without opening anything while the user dispatcher has no game id, and true once
   * the feedback web page has been started in the given activity.
   */
  @Override
  public boolean showFeedBackActivity(Activity activity) {
    if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
      return false;
    }
    Intent intent = new Intent(activity, AllInWebViewActivity.class);
    intent.putExtra("webview_url", KwaiGameConstant.getUserFeedBackUrl());
    activity.startActivity(intent);
    return true;
  }

  /**
   * Only FEED_BACK registers anything, and other types are ignored. A null type throws
   * NullPointerException when the enum is switched on.
   */
  @Override
  public void registerFeatures(FeaturesListType type, Map<String, String> mapParams) {
    switch (type) {
      case FEED_BACK:
        AllInFeedBackClient.register(mapParams);
        break;
      default:
        break;
    }
  }

  @Override
  public void refreshToken(AllInUserListener listener) {
    KwaiUserDispatcher.getInstance().refreshToken(listener);
  }

  /**
   * Forwards every argument unchanged to CDNDownloadTask's static reporter.
   */
  @Override
  public void onCDNResourceDownloadReport(String downloadId, String eventName, String downloadUrl,
                                          String localPath, DownloadStatusType status,
                                          String errorMsg, long fileSize,
                                          DownloadResourceType resourceType, long costTime,
                                          long constPerSec, long statusTime, int retryCount,
                                          String md5, String host, String ip) {
    CDNDownloadTask.onCDNResourceDownloadReport(downloadId, eventName, downloadUrl, localPath,
      status, errorMsg, fileSize, resourceType, costTime, constPerSec, statusTime, retryCount, md5,
      host, ip);
  }


  /**
   * Login without a type passes a null type and true, so the dispatcher is asked to show its login
   * UI.
   */
  @Override
  @ForCheck(function = "login_with_ui", model = "登录", current = "login",
    expect = "login_success",
    next = {
      "call_channel_login",
      "parse_result"
    })
  public void login(AllInUserListener listener) {
    CheckRecorder.record("{\"next\":[\"call_channel_login\",\"parse_result\"],\"expect\":[\"login_success\"],\"current\":\"login\",\"_method\":\"login\",\"function\":\"login_with_ui\",\"model\":\"登录\"}");
    Statics.logLoginClickWithUI();
    checkSdkInit();
    KwaiUserDispatcher.getInstance().login(listener, null, true);
  }

  /**
   * Logs the pay call only after the init check passes, unlike the typed login, which logs before
   * it.
   */
  @Override
  @ForCheck(function = "pay", model = "支付", current = "call_pay",
    expect = "pay_finish",
    next = {
      "call_channel_pay",
      "pay_finish"
    })
  public void pay(PayModel model, AllInPayListener listener) {
    CheckRecorder.record("{\"next\":[\"call_channel_pay\",\"pay_finish\"],\"expect\":[\"pay_finish\"],\"current\":\"call_pay\",\"_method\":\"pay\",\"function\":\"pay\",\"model\":\"支付\"}");
    checkSdkInit();
    Statics.logPayFuncCall(model);
    KwaiPayDispatcher.getInstance().pay(model, listener);
  }

  /**
   * Order matters: the context and app id are set up first, and the log is initialised with
   * getChannel, which queries the plugin directly because initChannelSdk has not run yet.
   * checkAppId then throws before any channel, plugin or task setup when no id was configured.
   * Plugins get onAppCreate before the tasks are queued, and the task dispatcher is started only
   * after initTasks has queued them.
   */
  @Override
  @ForCheck(function = "init", model = "初始化",
    current = "appCreate",
  expect = "init_success",
    next = "init")
  public void onAppCreate(Application context) {
    CheckRecorder.record("{\"next\":[\"init\"],\"expect\":[\"init_success\"],\"current\":\"appCreate\",\"_method\":\"onAppCreate\",\"function\":\"init\",\"model\":\"初始化\"}");
    CheckManager.getInstance().consumeOnAppCreate();
    Flog.d("check-allin", "call onAppCreate");
    GlobalData.setContext(context);
    // The app id is copied into CommonConfig only when present; init later reads it from there.
    String kwaiAppId = GlobalData.getPropertieByKey("kwai_app_id", "");
    if (!TextUtils.isEmpty(kwaiAppId)) {
      CommonConfig.getInstance().setAppId(kwaiAppId);
    }
    AzerothInit.onAppCreate(context);
    Flog.initLog(context, getChannel());
    MonitorHelper.init(context);
    checkAppId();
    initChannelSdk(context);
    Flog.initCrash(context);
    for (IApplicationListener listener : KwaiGameSDK.getApplications()) {
      listener.onProxyCreate(context);
    }
    // Registered here while ActivityLifeCycleManager is registered earlier in
    // onAppAttachBaseContext, so activity tracking exists before any activity starts.
    context.registerActivityLifecycleCallbacks(AppForegroundStatusManager.getInstance());
    if (Push.getImpl() != null) {
      Push.getImpl().initOnAppCreate(context);
    }
    Share share = Share.getInstance();
    if (share != null) {
      share.init();
    }
    new SensitiveImpl();
    createPlugins(context);
    // 初始化全局 Application
    FileDownloader.setup(context);
    // Turns off the download library's own logging right after its setup.
    FileDownloadLog.NEED_LOG = false;
    initTasks();
    MultiGame.getInstance().init();
    TaskDespatchManager.onAppStart();
    TaskDespatchManager.registerNetworkStateReceiver(context);
  }

  /**
   * Installs MultiDex first, then sets the context and main-thread handler that later calls depend
   * on. KwaiGameSDK is cleared before mock data is injected and the application context is set.
   * Registering ActivityLifeCycleManager here lets checkPermissions and init find the last
   * Activity.
   */
  @Override
  public void onAppAttachBaseContext(Application context) {
    CheckManager.getInstance().consumeOnAppAttachBaseContext();
    MultiDex.install(context);
    GlobalData.setContext(context);
    GlobalData.setMainThreadHanlder(new Handler(Looper.getMainLooper()));
    Flog.init(context);
    Report.init(context);
    CheckRecorder.setLogger(new AllInCheckLogger(this));
    KwaiGameSDK.clean();
    KwaiMockDataRegistry.inject();
    KwaiGameSDK.setApplicationContext(context);
    SdkDataLoader.init();
    context.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
    Flog.d("check-allin", "call onAppAttachBaseContext");
  }

  /**
   * Relays termination to each registered application listener; configuration changes below are
   * relayed the same way.
   */
  @Override
  public void onAppTerminate() {
    for (IApplicationListener listener : KwaiGameSDK.getApplications()) {
      listener.onProxyTerminate();
    }
  }

  @Override
  public void onAppConfigurationChanged(Configuration newConfig) {
    for (IApplicationListener listener : KwaiGameSDK.getApplications()) {
      listener.onProxyConfigurationChanged(newConfig);
    }
  }

  /**
   * The Activity callbacks below only log and fan out to every listener in GlobalData's list, in
   * list order.
   */
  @Override
  public void onRestart(Activity activity) {
    Flog.d("check-allin", "call onRestart");
    for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
      listener.onRestart(activity);
    }
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    Flog.d("check-allin", "call onActivityResult");
    for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  /**
   * INIT_PERMISSION results post message 100 to the main-looper handler, and storage results are
   * passed to the user dispatcher. Every listener still receives the callback afterwards, whatever
   * the request code.
   */
  @Override
  public void onRequestPermissionsResult(Activity activity, int requestCode,
                                         String[] permissions, int[] grantResults) {
    Flog.d("check-allin", "call onRequestPermissionsResult");
    if (requestCode == PermissionUtil.PermissionType.INIT_PERMISSION.getRequestCode()) {
      handler.sendEmptyMessage(100);
    }
    if (requestCode
      == PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode()) {
      KwaiUserDispatcher.getInstance()
        .onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
    for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
      listener.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    Flog.d("check-allin", "call onConfigurationChanged");
    for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
      listener.onConfigurationChanged(activity, newConfig);
    }
  }

  @Override
  public void onNewIntent(Activity activity, Intent newIntent) {
    Flog.d("check-allin", "call onNewIntent");
    for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
      listener.onNewIntent(activity, newIntent);
    }
  }

  /**
   * Without an ISdk plugin the channel stays unset, so a later init reports "Channel SDK init
   * fail" unless getChannel filled it in first.
   */
  private void initChannelSdk(Application context) {
    ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
    if (sdk != null) {
      sdk.initSDK(context);
      channel = sdk.getChannel();
      Flog.d("init", "channel:" + channel);
    }
    Flog.d("init", "instantiateThirdSDK");
  }

  /**
   * Calls onAppCreate on each IPlugin in the order PluginsManager lists them; init later gives the
   * same plugins onInitWithActivity.
   */
  private void createPlugins(Application application) {
    List<IPlugin> listeners = PluginsManager.getInstance().getPluginList(IPlugin.class);
    if (listeners.size() > 0) {
      for (IPlugin listener : listeners) {
        listener.onAppCreate(application);
      }
    }
  }
}
