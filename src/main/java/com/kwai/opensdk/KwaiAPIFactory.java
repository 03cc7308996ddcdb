/*
 * Holds process-wide SDK state in static fields and exposes it through static methods. init must
 * run first: it stores the application context that ensureInitialized checks, reloads the saved
 * open-service token and game token from preferences, and sets up config, lifecycle tracking,
 * server time and platform managers. createKwaiAPI then lazily loads the IKwaiAPI implementation
 * by reflection and caches it. Login, OAuth and game-token callbacks update and persist the
 * tokens, and onLogoff wipes them. Listener lists and weakly held handlers let other components
 * find the current callbacks.
 */
package com.kwai.opensdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.GlobalConfigListener;
import com.kwai.common.cash.ICashListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.web.IWebViewClientProxy;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.login.LoginResponse;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.internal.LocalServerTimeManager;
import com.kwai.opensdk.allin.internal.bind.IBindHandler;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.internal.log.ILog;
import com.kwai.opensdk.allin.login.ILoginHandler;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.kwaigame.client.live.ILiveHandler;
import com.kwai.opensdk.manager.KwaiOauthManager;
import com.kwai.opensdk.platform.PlatformManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A Kwai API factory */
public final class KwaiAPIFactory {
  private KwaiAPIFactory() {}

  /** Channel name. */
  public static final String CHANNEL_NAME = "kwai";

  /**
   * Defaults to true until init overwrites it; read through iSDebug.
   */
  private static boolean debugEnabled = true;

  /**
   * Stays false until init passes touristLoginAllowed.
   */
  private static boolean touristAllowed = false;

  /**
   * Set only by onLoginSuccessAndReport and cleared by onLogoff. It is not persisted, so after a
   * restart isLogin is false even though init reloads gameToken from preferences.
   */
  private static boolean loggedIn = false;

  /**
   * Loaded from preferences in init, replaced by onOauthLogin and set to null by onLogoff.
   */
  private static String openServiceToken;
  private static GameToken gameToken;
  /**
   * Handlers are held weakly, so the caller must keep its own strong reference. Otherwise the
   * getter starts returning null once the handler is collected.
   */
  private static WeakReference<ILoginHandler> loginHandlerRef;

  private static WeakReference<IBindHandler> bindHandlerRef;

  /**
   * Application context captured in init. It stays null until init runs, which is what
   * ensureInitialized tests.
   */
  private static Context context;

  private static WeakReference<ILiveHandler> liveHandlerRef;
  /**
   * Login listeners use a copy-on-write list, so callers iterating the list from
   * getClientLoginListenerList see a stable snapshot while others register. The other three lists
   * are ArrayLists that this class changes only inside its synchronized register methods.
   */
  private static List<ILoginListener> loginListeners = new CopyOnWriteArrayList<>();
  private static List<IBindListener> bindListeners = new ArrayList<>(1);
  private static List<ILiveListener> liveListeners = new ArrayList<>(1);
  private static List<IWatchLiveListener> watchLiveListeners = new ArrayList<>(1);

  /**
   * Cached API instance, set on the first createKwaiAPI call that succeeds.
   */
  private static IKwaiAPI kwaiApi;

  /**
   * Guard for the methods that pass context on; throws IllegalStateException until init has set
   * context.
   */
  private static void ensureInitialized() {
    if (context == null) {
      throw new IllegalStateException(
          "Kwai API must be initialized first when launching the app.");
    }
  }

  /**
   * Get kwai api instance.
   *
   * @return the kwai api.
   */
  public static IKwaiAPI createKwaiAPI() {
    ensureInitialized();
    // Instantiates the implementation class by name through its no-arg constructor. If loading
    // fails or the object is not an IKwaiAPI, kwaiApi stays null and null is returned (a failure
    // is logged), so the next call tries again.
    if (kwaiApi == null) {
      try {
        Object instance = Class.forName("com.kwai.opensdk.KwaiAPIV2").newInstance();
        if (instance instanceof IKwaiAPI) {
          kwaiApi = (IKwaiAPI) instance;
          // init receives the application context saved by KwaiAPIFactory.init.
          kwaiApi.init(context);
        }
      } catch (Exception e) {
        Flog.e("KwaiAPIFactory", Log.getStackTraceString(e));
      }
    }
    return kwaiApi;
  }

  /** Init Api. */
  public static void init(
      Application application,
      String appId,
      boolean touristLoginAllowed,
      boolean isDebugEnabled,
      boolean paySDKHasChanged,
      ILog appLog,
      GlobalConfigListener listener) {
    com.kwai.opensdk.allin.internal.log.Log.setAppLog(appLog);
    debugEnabled = isDebugEnabled;
    touristAllowed = touristLoginAllowed;
    // context must be set before the PreferenceUtil reads and the platform init below, which all
    // take it as an argument.
    context = application.getApplicationContext();
    openServiceToken = PreferenceUtil.getOpenSToken(context, CHANNEL_NAME);
    gameToken = PreferenceUtil.getGameToken(context, CHANNEL_NAME);
    CommonConfig.getInstance().setHasChange(paySDKHasChanged);
    application.registerActivityLifecycleCallbacks(AppForegroundStatusTracker.getInstance());
    LocalServerTimeManager.getInstance().init(application);
    CommonConfigManager.setGlobalConfigListener(listener);
    PreferenceUtil.hotfixOldVersionRefreshToken(context, KwaiAPIFactory.CHANNEL_NAME);
    PlatformManager.getInstance().init(context);
  }

  /**
   * Init the Api.
   *
   * @param application the application object.
   * @param isDebugEnabled the debug environment.
   */
  public static void init(
      Application application,
      String appId,
      boolean touristLoginAllowed,
      boolean isDebugEnabled,
      boolean paySDKHasChanged,
      GlobalConfigListener listener) {
    // Delegates with a null app log.
    init(
        application,
        appId,
        touristLoginAllowed,
        isDebugEnabled,
        paySDKHasChanged,
        null,
        listener);
  }

  public static void init(
      Application application,
      String appId,
      boolean touristLoginAllowed,
      boolean isDebugEnabled,
      GlobalConfigListener listener) {
    // Delegates with paySDKHasChanged false and a null app log.
    init(application, appId, touristLoginAllowed, isDebugEnabled, false, null, listener);
  }

  public static String getVersion() {
    return "1.14.7";
  }

  public static boolean validateApp() {
    ensureInitialized();
    return KwaiOauthManager.validateApp(context);
  }

  // 获取到Login的listener列表
  public static List<ILoginListener> getClientLoginListenerList() {
    // Returns the stored list itself, so changes made through it change the registered set; the
    // three getters below do the same.
    return loginListeners;
  }

  // 获取到bind的listener列表
  public static List<IBindListener> getClientBindListenerList() {
    return bindListeners;
  }

  public static List<ILiveListener> getClientLiveListenerList() {
    return liveListeners;
  }

  public static List<IWatchLiveListener> getClientWatchListenerList() {
    return watchLiveListeners;
  }

  /**
   * 设置登录的 handler.
   *
   * @param handler ILoginHandler实例
   */
  public static void setLoginHandler(ILoginHandler handler) {
    // Passing null clears the current weak reference, so getLoginHandler returns null afterwards,
    // while a non-null handler replaces the previous reference. The bind and live setters follow
    // the same pattern.
    if (handler == null) {
      if (loginHandlerRef != null) {
        loginHandlerRef.clear();
      }
    } else {
      loginHandlerRef = new WeakReference<>(handler);
    }
  }

  /**
   * 获取当前的登录的 Handler.
   *
   * @return loginhandler.
   */
  public static ILoginHandler getLoginHandler() {
    // Null when no handler was set, when it was cleared, or when it has been garbage-collected.
    return loginHandlerRef != null ? loginHandlerRef.get() : null;
  }

  /**
   * 设置绑定的 handler.
   *
   * @param handler IBindHandler实例
   */
  public static void setBindHandler(IBindHandler handler) {
    if (handler == null) {
      if (bindHandlerRef != null) {
        bindHandlerRef.clear();
      }
    } else {
      bindHandlerRef = new WeakReference<>(handler);
    }
  }

  /**
   * 获取当前的绑定的 Handler.
   *
   * @return bindhandler.
   */
  public static IBindHandler getBindHandler() {
    return bindHandlerRef != null ? bindHandlerRef.get() : null;
  }

  public static void setLiveHandler(ILiveHandler iLiveHandler) {
    if (iLiveHandler == null) {
      if (liveHandlerRef != null) {
        liveHandlerRef.clear();
      }
    } else {
      liveHandlerRef = new WeakReference<>(iLiveHandler);
    }
  }

  public static ILiveHandler getLiveHandler() {
    return liveHandlerRef != null ? liveHandlerRef.get() : null;
  }

  /**
   * Check if the Kwai app installed or not.
   *
   * @return true if the application is installed.
   */
  public static boolean isKwaiAppInstalled() {
    ensureInitialized();
    return KwaiOauthManager.isKwaiAppInstalled(context);
  }

  public static boolean isTouristAllow() {
    return touristAllowed;
  }

  public static boolean iSDebug() {
    return debugEnabled;
  }

  public static String getOpenServiceToken() {
    return openServiceToken;
  }

  public static Context getContext() {
    return context;
  }

  /**
   * Get kwai app support api level.
   *
   * @return kwai app support api level.
   */
  public static int getKwaiAppSupportAPILevel() {
    ensureInitialized();
    return KwaiOauthManager.getKwaiAppSupportAPILevel(context);
  }

  public static void onLoginSuccessAndReport() {
    loggedIn = true;
    com.kwai.opensdk.allin.internal.log.Log.d(CHANNEL_NAME, "onLoginSuccessAndReport" + getGameToken());
  }

  /**
   * The register methods are synchronized on the class, ignore null, and skip a listener already
   * present by equals, so each listener is held at most once. The unregister methods ignore null
   * and remove one matching entry.
   */
  public static synchronized void registerLoginListener(ILoginListener listener) {
    if (listener == null || loginListeners.contains(listener)) {
      return;
    }
    loginListeners.add(listener);
  }

  public static synchronized void unRegisterLoginListener(ILoginListener listener) {
    if (listener == null) {
      return;
    }
    loginListeners.remove(listener);
  }

  public static synchronized void registerBindListener(IBindListener listener) {
    if (listener == null || bindListeners.contains(listener)) {
      return;
    }
    bindListeners.add(listener);
  }

  public static synchronized void unRegisterBindListener(IBindListener listener) {
    if (listener == null) {
      return;
    }
    bindListeners.remove(listener);
  }

  public static synchronized void registerLiveListener(ILiveListener listener) {
    if (listener == null || liveListeners.contains(listener)) {
      return;
    }
    liveListeners.add(listener);
  }

  public static synchronized void unRegisterLiveListener(ILiveListener listener) {
    if (listener == null) {
      return;
    }
    liveListeners.remove(listener);
  }

  public static synchronized void registerWatchLiveListener(IWatchLiveListener listener) {
    if (listener == null || watchLiveListeners.contains(listener)) {
      return;
    }
    watchLiveListeners.add(listener);
  }

  public static synchronized void unRegisterWatchLiveListener(IWatchLiveListener listener) {
    if (listener == null) {
      return;
    }
    watchLiveListeners.remove(listener);
  }

  public static void onLogoff() {
    // Clears the in-memory login state before telling the dispatcher and wiping the preferences
    // saved under the channel name. Afterwards isLogin, getOpenServiceToken and getGameToken all
    // report logged out.
    loggedIn = false;
    openServiceToken = null;
    gameToken = null;
    KwaiUserDispatcher.getInstance().logoff();
    PreferenceUtil.clear(context, CHANNEL_NAME);
  }

  public static boolean isLogin() {
    return loggedIn;
  }

  public static void onOauthLogin(LoginResponse loginResponse) {
    // A null response is ignored. Otherwise the open-service token is kept in memory and saved
    // with the open secret in preferences.
    if (loginResponse != null) {
      KwaiAPIFactory.openServiceToken = loginResponse.getOpenSToken();
      PreferenceUtil.save(
          context,
          CHANNEL_NAME,
          loginResponse.getOpenSToken(),
          loginResponse.getOpenSecret());
    }
  }

  public static boolean isTouristLogin() {
    // True only when a game token is held and it is a tourist or standalone token; false after
    // onLogoff.
    return gameToken != null && (gameToken.isTourist() || gameToken.isStandAlone());
  }

  /**
   * get the gamer app id.
   *
   * @return app id.
   */
  public static String getAppId() {
    return CommonConfig.getInstance().getAppId();
  }

  public static GameToken getGameToken() {
    return gameToken;
  }

  public static void onGetGameToken(GameToken mGameToken) {
    // Rejects a null token, or one with an empty token or game id, and keeps whatever token was
    // held before.
    if (mGameToken == null
        || TextUtils.isEmpty(mGameToken.getGameToken())
        || TextUtils.isEmpty(mGameToken.getGameId())) {
      return;
    }
    gameToken = mGameToken;
    // Mutates the given object: its scope is overwritten with the configured login scope before
    // saving, so the persisted token carries that scope.
    gameToken.setScope(CommonConfig.getInstance().getLoginScope());
    PreferenceUtil.saveGameToken(context, mGameToken, CHANNEL_NAME);
  }

  // 注册提现监听器
  public static synchronized void registerCashListener(ICashListener iCashListener) {
    // Goes through createKwaiAPI, so these four methods throw IllegalStateException before init
    // and do nothing when the API could not be created.
    IKwaiAPI kwaiAPI = createKwaiAPI();
    if (kwaiAPI != null) {
      kwaiAPI.registerCashListener(iCashListener);
    }
  }

  public static synchronized void unRegisterCashListener(ICashListener iCashListener) {
    IKwaiAPI kwaiAPI = createKwaiAPI();
    if (kwaiAPI != null) {
      kwaiAPI.unRegisterCashListener(iCashListener);
    }
  }

  // 注册支付监听器
  public static synchronized void registerPayListener(IPayListener iPayListener) {
    IKwaiAPI kwaiAPI = createKwaiAPI();
    if (kwaiAPI != null) {
      kwaiAPI.registerPayListener(iPayListener);
    }
  }

  public static synchronized void unRegisterPayListener(IPayListener iPayListener) {
    IKwaiAPI kwaiAPI = createKwaiAPI();
    if (kwaiAPI != null) {
      kwaiAPI.unRegisterPayListener(iPayListener);
    }
  }

  /**
   * 注册自定义WebViewClient代理
   *
   * @param iWebViewClientProxy WebView设置代理
   */
  public static void registerWebViewClientProxy(IWebViewClientProxy iWebViewClientProxy) {
    // Delegates to CommonConfigManager and does not require init.
    CommonConfigManager.registerWebViewClientProxy(iWebViewClientProxy);
  }
}
