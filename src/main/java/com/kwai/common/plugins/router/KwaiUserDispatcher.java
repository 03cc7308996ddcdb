/*
 * Singleton that routes a game's account calls to the IUser plugin returned by getPlugin(): login,
 * logoff, floating window, account switching, real-name and anti-addiction, binding and token
 * refresh. Before each call it checks the method name with isMethodSupport, and most calls are
 * then posted to the UI thread through ThreadUtil.executeUI. When a method is unsupported, error
 * 1004 goes to the stored listener, or to the global SDK listener if that is null. It also caches
 * session state (GameToken, User, PassportInfo, role level, last game user id) for the getters.
 * Login may first request storage permission and park a retry in mPendingRunnable, which
 * onRequestPermissionsResult runs when the host activity forwards the result.
 */
package com.kwai.common.plugins.router;

import android.Manifest;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.GamePurchaseEvent;
import com.kwai.common.internal.event.event.LogoutEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.upgrade.UpdateManager;
import com.kwai.common.login.GameToken;
import com.kwai.common.plugins.IUserImpl;
import com.kwai.common.plugins.interfaces.IPlugins;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.interfaces.IUserV2;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.user.User;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.user.UserType;
import com.kwai.common.user.login.model.LoginStatusType;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;

import java.security.InvalidParameterException;
import java.util.Arrays;

public class KwaiUserDispatcher extends KwaiBaseDispatcher<IUser> implements IPlugins, IUserV2 {
  private static final String TAG = "User";
  /**
   * Replaced by login, logoff(listener) and refreshToken, and used as the error target by the
   * other calls, so an error may reach the listener of an earlier, unrelated call.
   */
  private AllInUserListener userListener;
  private AllInRealNameListener realNameListener;
  /**
   * Null means no session: getToken and getGameId then return "", isNewUser returns false and
   * getAddictionInfo returns null.
   */
  private GameToken mGameToken;
  /* 当前登录状态，是否登录中 */
  private LoginStatusType loginStatusType = LoginStatusType.NONE_LOGIN;
  /**
   * Deferred login retry built while a permission request is open; it clears itself before
   * re-entering login.
   */
  private Runnable mPendingRunnable = null;

  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static KwaiUserDispatcher sInstance = new KwaiUserDispatcher();
  private User mUser = new User();
  private PassportInfo mPassportInfo = new PassportInfo();

  /**
   * Written only by reportExtraData, and only when the plugin supports it.
   */
  private String mGameRoleLevel;

  // 缓存上次登录的游戏用户ID，在退出登录的时候不清空
  private String mGameUserId = "";

  public static KwaiUserDispatcher getInstance() {
    return sInstance;
  }

  /**
   * Sets the token and user only; passport info and loginStatusType are left as they are.
   */
  public void setUserInfo(GameToken gameToken, User user) {
    mGameToken = gameToken;
    mUser = user;
  }

  /**
   * Resets token, user and passport, but keeps mGameUserId and loginStatusType.
   */
  public void logoff() {
    mGameToken = null;
    mUser = new User();
    mPassportInfo = new PassportInfo();
  }

  /**
   * Unlike logoff(), this keeps mUser and mPassportInfo and only drops the token before notifying
   * TaskDespatchManager.
   */
  public void cleanUserInfoWhenLogoff() {
    mGameToken = null;
    TaskDespatchManager.onLogoff();
  }

  public void setGameUserId(String userId) {
    mGameUserId = userId;
  }

  /**
   * With no plugin the answer is false; with an empty name, or a plugin that is not an IUserImpl,
   * the answer is true. Only an IUserImpl is asked per method, so isMethodSupport("") with any
   * plugin present returns true.
   */
  public boolean isMethodSupport(String methodName) {
    IUser plugin = getPlugin();
    if (plugin == null) {
      return false;
    }

    if (TextUtils.isEmpty(methodName)) {
      return true;
    }

    if (!(plugin instanceof IUserImpl)) {
      return true;
    }

    IUserImpl userImpl = (IUserImpl) plugin;
    return userImpl.isMethodSupport(methodName);
  }

  public String getToken() {
    return mGameToken == null ? "" : mGameToken.getGameToken();
  }

  public String getGameId() {
    return mGameToken == null ? "" : mGameToken.getGameId();
  }

  public String getGameUserId() {
    return mGameUserId;
  }

  public User getUserInfo() {
    return mUser;
  }

  public String getGameRoleLevel() {
    // A null or empty level reads as "0".
    return TextUtils.isEmpty(mGameRoleLevel) ? "0" : mGameRoleLevel;
  }

  /**
   * The anti-addiction state the server gave with the logged-in token; null when not logged in.
   */
  public AddictionInfo getAddictionInfo() {
    return mGameToken == null ? null : mGameToken.getAddictionInfo();
  }

  public boolean isNewUser() {
    return mGameToken != null && mGameToken.isNewUser();
  }

  /**
   * 登录接口
   *
   * @param listener 代理
   */
  public void login(final AllInUserListener listener, boolean needCheckPermission) {
    // Passes a null type, so login always takes the v1 path below.
    login(listener, null, needCheckPermission);
  }

  /**
   * 登录接口
   */
  @Override
  public boolean login(final AllInUserListener listener, final UserType.Login type,
      final boolean needCheckPermission) {
    Flog.d(TAG, "开始登录流程");
    // The listener is stored before the null check, so a null argument replaces the stored
    // listener and then throws.
    userListener = listener;
    if (userListener == null) {
      Flog.d(TAG, "userListener is null");
      throw new InvalidParameterException("userListener is null");
    }
    boolean hasPermission =
        PermissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Flog.d("login", "hasPermission:" + hasPermission + " need check:" + needCheckPermission);
    // The gate applies only while the static counter is below 3. Trace: calls one to three raise
    // mLoginTime to 1, 2 and 3; the third also logs the exception; from the fourth call on the
    // request is skipped.
    if (!hasPermission && needCheckPermission && mLoginTime < 3) {
      Flog.d("login", "wait Permission callBack");
      final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
      // With no foreground activity or below API 23 nothing is requested, and the code falls
      // through to the normal login below.
      if (activity != null && Build.VERSION.SDK_INT >= 23) {
        // 最多做3次权限检查
        mPendingRunnable = new Runnable() {
          @Override
          public void run() {
            mPendingRunnable = null;
            // Passing false keeps the retry from asking for the permission again.
            login(listener, type, false);
          }
        };
        mLoginTime++;

        // 检测权限回调是否实现
        if (mLoginTime > 2) {
          Flog.logException(new IllegalStateException(
              " This method \"onRequestPermissionsResult\" is not implemented on the activity"));
        }

        PermissionUtil.requestPermissions(activity,
            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
            PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE);
        // False here means login is deferred until the permission result comes back.
        return false;
      }
    }
    final IUser iUser = getPlugin();
    boolean support;
    // The v2 path needs a non-null type, "login-v2" support and an IUserV2 plugin. Its result is
    // isSupportLoginWithoutUi, and when that is false nothing starts and no error is sent.
    if (type != null && isSupport("login-v2")
        && iUser instanceof IUserV2) {
      Flog.d("login", "v2 login");
      support = ((IUserV2) iUser).isSupportLoginWithoutUi(type);
      if (support) {
        // The plugin login runs only inside the update-check callback, and the LOGINING status is
        // set just before it.
        UpdateManager.getInstance().checkNeedUpdate(new Runnable() {
          @Override public void run() {
            loginStatusType = LoginStatusType.LOGINING;
            ((IUserV2) iUser).login(listener, type, needCheckPermission);
          }
        });
      }
    } else {
      if (isSupport("login")) {
        Flog.d(TAG, "call sdk login support");
        UpdateManager.getInstance().checkNeedUpdate(new Runnable() {
          @Override public void run() {
            loginStatusType = LoginStatusType.LOGINING;
            iUser.login();
          }
        });
      } else {
        Flog.d(TAG, "sdk not support");
        userListener.onError(1004, "This method does not support");
      }
      // The v1 path reports true even when it has just sent error 1004.
      support = true;
    }
    return support;
  }

  /**
   * Static, so the three-attempt limit counts across all login calls and nothing in this class
   * resets it.
   */
  private static int mLoginTime = 0;

  public LoginStatusType getLoginStatusType() {
    return loginStatusType;
  }

  public void setLoginStatusType(LoginStatusType loginStatusType) {
    this.loginStatusType = loginStatusType;
  }

  /**
   * 退出登录接口
   *
   * @param listener 代理
   */
  public void logoff(AllInUserListener listener) {
    // The error branch falls back to the global listener only when the listener passed here is
    // null.
    userListener = listener;
    if (isSupport("logoff")) {
      final IUser iUser = getPlugin();
      ThreadUtil.executeUI(new Runnable() {
        @Override
        public void run() {
          iUser.logoff();
        }
      });
    } else {
      if (userListener != null) {
        userListener.onError(1004,
            "This method does not support");
      } else {
        GlobalData.getAllInSdkListener()
            .onError(1004, "This method does not support");
      }
    }

    //发送登出消息
    KwaiEventCenter.getInstance().post(LogoutEvent.class).logout();
    // The logout event and the user reset happen whether or not the plugin supports logoff. The
    // token is not cleared here; logoff() and cleanUserInfoWhenLogoff do that.
    mUser = new User();
  }

  /**
   * 展开GM界面接口
   *
   * @param activity 你的activity
   */
  public void showFloat(final Activity activity) {
    // getPlugin() is called again inside the UI task rather than captured now.
    if (isSupport("showFloat")) {
      ThreadUtil.executeUI(new Runnable() {
        @Override public void run() {
          getPlugin().showFloat(activity);
        }
      });
    } else {
      if (userListener != null) {
        userListener.onError(1004,
            "This method does not support");
      } else {
        GlobalData.getAllInSdkListener()
            .onError(1004, "This method does not support");
      }
    }
  }

  /**
   * 隐藏GM界面接口
   *
   * @param activity 你的activity
   */
  public void hideFloat(final Activity activity) {
    if (isSupport("hideFloat")) {
      ThreadUtil.executeUI(new Runnable() {
        @Override public void run() {
          getPlugin().hideFloat(activity);
        }
      });
    } else {
      if (userListener != null) {
        userListener.onError(1004,
            "This method does not support");
      } else {
        GlobalData.getAllInSdkListener()
            .onError(1004, "This method does not support");
      }
    }
  }

  /**
   * 切换账号接口
   */
  public void switchLogin() {
    if (isSupport("switchLogin")) {
      // A game id is present only while a token is held, so this works as a "logged in" check.
      // Without one, error 2011 is reported instead of 1004.
      if (NoneUtil.isValidString(getGameId())) {
        ThreadUtil.executeUI(new Runnable() {
          @Override
          public void run() {
            getPlugin().switchLogin();
          }
        });
      } else if (userListener != null) {
        userListener.onError(2011, "need login first");
      } else {
        GlobalData.getAllInSdkListener()
            .onError(2011, "need login first");
      }
    } else {
      if (userListener != null) {
        userListener.onError(1004,
            "This method does not support");
      } else {
        GlobalData.getAllInSdkListener()
            .onError(1004, "This method does not support");
      }
    }
  }

  /**
   * 查询实名认证与防沉迷信息
   *
   * @param realNameListener 认证信息的回调
   */
  public void queryAntiAddiction(final AllInRealNameListener realNameListener) {
    // Stored even when unsupported, so the 1004 error below goes to this listener when it is
    // non-null.
    this.realNameListener = realNameListener;
    if (isSupport("queryAntiAddiction")) {
      ThreadUtil.executeUI(new Runnable() {
        @Override public void run() {
          getPlugin().queryAntiAddiction();
        }
      });
    } else {
      if (this.realNameListener != null) {
        this.realNameListener.onError(1004,
            "This method does not support");
      } else {
        GlobalData.getAllInSdkListener()
            .onError(1004, "This method does not support");
      }
    }
  }

  /**
   * 汇报游戏内消耗快币信息
   *
   * @param consumption 数值
   */
  @Override
  public void reportGameConsumption(double consumption) {
    Flog.d("KwaiUserDispatcher", "call reportGameConsumption:");
    // No support check; the amount is only posted as a GamePurchaseEvent.
    KwaiEventCenter.getInstance().post(GamePurchaseEvent.class).gameConsumption(consumption);
  }

  @Override public void queryUserInfo(final AllInUserInfoListener infoUserListener) {
    Flog.d("KwaiUserDispatcher", "call queryUserInfo:");

    final GameToken gameToken = mGameToken;
    // Returns without any callback when the listener is null or no session exists.
    if (infoUserListener == null || gameToken == null ) {
      return;
    }

    // The query runs on the AsyncTask executor, so onResult is delivered off the UI thread. The
    // token is read when queryUserInfo is called, not when the task runs.
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        User userInfo = UserInfoManager.queryUserInfo(gameToken.getGameId(),
                                                      gameToken.getGameToken());
        // UserInfoManager.queryUserInfo is passed the game id and token from that same snapshot.
        infoUserListener.onResult(userInfo);
      }
    });

  }

  /**
   * 汇报游戏角色相关信息
   *
   * @param reportModel 汇报游戏角色相关信息
   */
  public void reportExtraData(final ReportModel reportModel) {
    if (isSupport("reportExtraData")) {
      // The level is cached on the calling thread before the plugin call is queued, so
      // getGameRoleLevel sees it at once.
      mGameRoleLevel = reportModel.getRoleLevel();
      ThreadUtil.executeUI(new Runnable() {
        @Override public void run() {
          getPlugin().reportExtraData(reportModel);
        }
      });
    } else {
      // Errors here always go to the global listener, never to userListener.
      GlobalData.getAllInSdkListener()
          .onError(1004,
              "This method 'reportExtraData' does not support");
    }
  }

  /**
   * 开启实名认证界面
   * 需要在onError中先处理返回值，再处理其他事件
   *
   * @param realNameListener 认证的回调
   */
  public void realNameRegister(final AllInRealNameListener realNameListener) {
    // Registered before the support check so that the 1004 error reaches the new listener.
    registerRealNameListener(realNameListener);
    if (isSupport("realNameRegister")) {
      ThreadUtil.executeUI(new Runnable() {
        @Override public void run() {
          getPlugin().realNameRegister();
        }
      });
    } else {
      if (this.realNameListener != null) {
        this.realNameListener.onError(1004,
            "This method does not support");
      } else {
        GlobalData.getAllInSdkListener()
            .onError(1004, "This method does not support");
      }
    }
  }

  /**
   * 注册实名认证接口的回调
   * 需要在onError中先处理返回值，再处理其他事件
   *
   * @param realNameListener 认证的回调
   */
  public void registerRealNameListener(AllInRealNameListener realNameListener) {
    this.realNameListener = realNameListener;
  }

  @Override
  public boolean refreshToken(final AllInUserListener listener) {
    userListener = listener;
    final IUser iUser = getPlugin();
    // The key here is upper case. Returning false sends no error callback, but the listener passed
    // in is still stored.
    if (isSupport("REFRESH_TOKEN") && iUser instanceof IUserV2) {
      ThreadUtil.executeUI(new Runnable() {
        @Override
        public void run() {
          ((IUserV2)iUser).refreshToken(listener);
        }
      });
      return true;
    }
    return false;
  }

  @Override
  public boolean bind() {
    final IUser iUser = getPlugin();
    // When unsupported it only returns false, with no error callback.
    if (isSupport("bind") && iUser instanceof IUserV2) {
      ThreadUtil.executeUI(new Runnable() {
        @Override
        public void run() {
          ((IUserV2)iUser).bind();
        }
      });
      return true;
    }
    return false;
  }

  public void showAccountCenter(final Activity activity) {
    // The plugin is captured before the support check, and the UI task uses that captured
    // instance.
    final IUser iUser = getPlugin();
    if (isSupport("showAccountCenter")) {
      ThreadUtil.executeUI(new Runnable() {
        @Override public void run() {
          iUser.showAccountCenter(activity);
        }
      });
    } else {
      if (userListener != null) {
        userListener.onError(1004,
            "This method does not support");
      } else {
        GlobalData.getAllInSdkListener()
            .onError(1004, "This method does not support");
      }
    }
  }

  @Override
  public void switchLogin(final UserType.Login type) {
    final IUser iUser = getPlugin();
    // Needs both "SWITCH_ACCOUNT" support and an IUserV2 plugin; otherwise error 1004 follows the
    // usual listener fallback.
    if (isSupport("SWITCH_ACCOUNT") && iUser instanceof IUserV2) {
      ThreadUtil.executeUI(new Runnable() {
        @Override
        public void run() {
          ((IUserV2)iUser).switchLogin(type);
        }
      });
    } else {
      if (userListener != null) {
        userListener.onError(1004,
            "This method does not support");
      } else {
        GlobalData.getAllInSdkListener()
            .onError(1004, "This method does not support");
      }
    }
  }

  @Override
  public void closeFloat() {
    final IUser iUser = getPlugin();
    // An unsupported call is ignored silently, with no error.
    if (isSupport("close_float") && iUser instanceof IUserV2) {
      ThreadUtil.executeUI(new Runnable() {
        @Override
        public void run() {
          ((IUserV2)iUser).closeFloat();
        }
      });
    }
  }

  @Override
  public boolean bind(final UserType.Login type) {
    final IUser iUser = getPlugin();
    // Unlike bind(), this reports 1004 when unsupported, then returns false.
    if (isSupport("bind_v2") && iUser instanceof IUserV2) {
      ThreadUtil.executeUI(new Runnable() {
        @Override
        public void run() {
          ((IUserV2)iUser).bind(type);
        }
      });
      return true;
    } else {
      if (userListener != null) {
        userListener.onError(1004,
            "This method does not support");
      } else {
        GlobalData.getAllInSdkListener()
            .onError(1004, "This method does not support");
      }
    }
    return false;
  }

  @Override
  public boolean isSupportLoginWithoutUi(UserType.Login type) {
    final IUser iUser = getPlugin();
    // Gives the same answer the v2 branch of login uses to decide whether to start.
    if (isSupport("login-v2") && iUser instanceof IUserV2) {
      return ((IUserV2)iUser).isSupportLoginWithoutUi(type);
    }
    return false;
  }

  @Override
  public boolean isSupport(String methodName) {
    // Same rules as isMethodSupport, so an empty name counts as supported whenever a plugin
    // exists.
    return isMethodSupport(methodName);
  }

  public AllInUserListener getListener() {
    return userListener;
  }

  public AllInRealNameListener getRealNameListener() {
    return realNameListener;
  }

  public PassportInfo getPassportInfo() {
    return mPassportInfo;
  }

  public void setPassportInfo(PassportInfo mPassportInfo) {
    this.mPassportInfo = mPassportInfo;
  }

  public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
      int[] grantResults) {
    Flog.d("User", "onRequestPermissionsResult:" + requestCode + "/" + Arrays.deepToString(permissions));
    // Only the storage request code triggers the retry. grantResults is not read, so login resumes
    // on the calling thread whether or not the permission was granted, and without requesting it
    // again.
    if (requestCode == PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode()) {
      if (mPendingRunnable != null) {
        mPendingRunnable.run();
      }
    }
  }
}
