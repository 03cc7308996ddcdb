/*
 * Routes account operations from the game to a user plugin that PluginsManager supplies as an
 * IUser, through one eagerly created shared instance. Each public operation first calls isSupport,
 * which runs init lazily and only checks that a plugin was found. It then hands the plugin call to
 * ThreadUtil.executeUI, or for login defers it behind UpdateManager's update check. When no plugin
 * exists, most operations report error 1004 to the caller's listener, else to the listener stored
 * by earlier calls, else to the global SDK listener. Login status, token, game id, user and
 * passport objects are held here, filled by setUserInfo, cleared by cleanUserInfoWhenLogoff and
 * read by switchLogin and queryUserInfo.
 */
package com.kwai.opensdk.kwaigame.client.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.upgrade.UpdateManager;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.ILiteUser;
import com.kwai.common.plugins.interfaces.IPlugins;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.interfaces.IUserV2;
import com.kwai.common.plugins.router.KwaiBaseDispatcher;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.user.User;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.login.model.LoginStatusType;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.security.InvalidParameterException;
import java.util.Arrays;

@Deprecated
public class AllInUser extends KwaiBaseDispatcher<ILiteUser> implements IPlugins, IUserV2 {

    private static final String TAG = "User";
    /**
     * Created at class load, so every caller shares the same listeners, plugin reference and
     * account state.
     */
    private static AllInUser sInstance = new AllInUser();
    /**
     * Last listener handed to refreshToken, logoff or login; operations that take no listener of
     * their own send errors here, falling back to the global SDK listener when it is null.
     */
    private AllInUserListener userListener;
    /**
     * Set by registerRealNameListener, queryAntiAddiction and realNameRegister; each call replaces
     * the previous one.
     */
    private AllInRealNameListener realNameListener;
    /**
     * Plugin resolved once by init; stays null when PluginsManager has none, which makes isSupport
     * false for every method name.
     */
    protected IUser user;
    /**
     * Set even when the lookup returns null, so a missing plugin is never looked up again.
     */
    private boolean hasInit;
    /**
     * Counts permission requests made by login across the whole process; nothing shown resets it,
     * so after three requests login stops asking and proceeds without the permission.
     */
    private static int mLoginTime = 0;

    public static AllInUser getInstance() {
        return sInstance;
    }

    @Override
    public void init() {
        // The guard makes init idempotent; isSupport calls init on first use, so an explicit init
        // call is optional.
        if (!hasInit) {
            user = PluginsManager.getInstance().getPluginInstance(IUser.class);
            hasInit = true;
        }
        Flog.d("user", "userInit:" + user);
    }

    @Override
    public boolean refreshToken(final AllInUserListener listener) {
        this.userListener = listener;
        // Needs a V2 plugin as well as a plugin; unlike switchLogin(type) and bind(type), an
        // unsupported case only returns false and reports no error.
        boolean isSupport = isSupport("REFRESH_TOKEN") && user instanceof IUserV2;
        if (isSupport) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) AllInUser.this.user).refreshToken(listener);
                }
            });
        }
        // The result tells whether the call was dispatched, not whether the refresh succeeded.
        return isSupport;
    }

    @Override
    public boolean bind() {
        boolean isSupport = isSupport("bind") && user instanceof IUserV2;
        if (isSupport) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) AllInUser.this.user).bind();
                }
            });
        }
        return isSupport;
    }

    @Override
    public void switchLogin(final UserType.Login type) {
        // The error below goes to the stored userListener, since this method takes no listener of
        // its own.
        boolean isSupport = isSupport("SWITCH_ACCOUNT") && user instanceof IUserV2;
        if (isSupport) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) AllInUser.this.user).switchLogin(type);
                }
            });
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    @Override
    public boolean bind(final UserType.Login type) {
        boolean isSupport = isSupport("bind_v2") && user instanceof IUserV2;
        if (isSupport) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) AllInUser.this.user).bind(type);
                }
            });
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");

            }
        }
        return isSupport;
    }

    @Override
    public void closeFloat() {
        // Does nothing at all, not even report an error, without a V2 plugin.
        if (isSupport("close_float") && user instanceof IUserV2) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) AllInUser.this.user).closeFloat();
                }
            });
        }
    }

    public void registerRealNameListener(AllInRealNameListener listener) {
        realNameListener = listener;
    }


    public void logoff(final AllInUserListener asynCallBack) {
        // Stored before the support check, so getListener returns it and later listener-less
        // operations report to it; this method does not clear the token or game id, which takes a
        // separate cleanUserInfoWhenLogoff call.
        userListener = asynCallBack;
        if (isSupport("logoff")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    AllInUser.this.user.logoff();
                }
            });
        } else {
            if (asynCallBack != null) {
                asynCallBack.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    /**
     *
     * @param needCheckPermission 如果当前启动的activity实现了onRequestPermissionsResult方法，则传true
     */
    public void login(AllInUserListener userListener, boolean needCheckPermission) {
        // Passes a null login type, which takes the plain plugin login path of the three-argument
        // overload.
        login(userListener, null, needCheckPermission);
    }

    @Override
    public boolean login(final AllInUserListener listener, final UserType.Login loginType, final boolean needCheckPermission) {
        Flog.d(TAG, "开始登录流程");
        // Assigned before the null check, so a null argument also clears the stored listener
        // before the exception is thrown.
        userListener = listener;
        if (userListener == null) {
            Flog.d(TAG, "userListener is null");
            throw new InvalidParameterException("userListener is null");
        }
        final boolean permission = PermissionUtil.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        Flog.d("login", "hasPermission:" + permission + " need check:" + needCheckPermission);
        // Permission gate: applies only when the storage permission is missing, the caller
        // promised to forward onRequestPermissionsResult, and fewer than three requests have been
        // made.
        if (!permission && needCheckPermission && mLoginTime < 3) {
            Flog.d("login", "wait Permission callBack");
            Activity lastActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
            // With no tracked activity or below API 23, where runtime permissions do not apply,
            // login continues without asking.
            if (lastActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Replayed by onRequestPermissionsResult; it clears itself first and re-enters
                // login with needCheckPermission false, so the retry never asks again and goes
                // straight to the login paths.
                mPendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mPendingRunnable = null;
                        login(listener, loginType, false);
                    }
                };
                mLoginTime++;
                // Trace: the first request moves the counter from 0 to 1, the second from 1 to 2,
                // the third from 2 to 3 and logs this exception; a fourth call fails the check
                // above and logs in directly.
                if (mLoginTime > 2) {
                    Flog.logException(new IllegalStateException(" This method \"onRequestPermissionsResult\" is not implemented on the activity"));
                }
                PermissionUtil.requestPermissions(lastActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE);
                // False here means login is waiting on the permission dialog, not that it failed.
                return false;
            }
        }

        // No type: plain plugin login. Returns true even when unsupported, with the failure
        // arriving as error 1004 on the listener.
        if (loginType == null) {
            if (isSupport("login")) {
                Flog.d(TAG, "call sdk login support");
                UpdateManager.getInstance().checkNeedUpdate(new Runnable() {
                    @Override
                    public void run() {
                        // Status turns LOGINING only when UpdateManager runs this runnable, so it
                        // stays unchanged while an update check is still pending.
                        setLoginStatusType(LoginStatusType.LOGINING);
                        AllInUser.this.user.login();
                    }
                });
            } else {
                Flog.d(TAG, "sdk not support");
                userListener.onError(1004, "This method does not support");
            }
            return true;
        } else if (isSupport("login-v2") && user instanceof IUserV2) {
            Flog.d("login", "v2 login");
            boolean support = ((IUserV2) user).isSupportLoginWithoutUi(loginType);
            if (support) {
                UpdateManager.getInstance().checkNeedUpdate(new Runnable() {
                    @Override
                    public void run() {
                        setLoginStatusType(LoginStatusType.LOGINING);
                        ((IUserV2) AllInUser.this.user).login(listener, loginType, needCheckPermission);
                    }
                });
            }
            return support;
        } else {
            // For the "ks" channel without a V2 plugin, typed login is refused with false and no
            // error.
            if ("ks".equals(AllInSDKClient.getChannel())) {
                Flog.d(TAG, "call sdk login support:" + loginType);
                return false;
            }
            // Other channels fall back to the untyped plugin login, ignoring loginType.
            if (isSupport("login")) {
                Flog.d(TAG, "call sdk login support");
                UpdateManager.getInstance().checkNeedUpdate(new Runnable() {
                    @Override
                    public void run() {
                        setLoginStatusType(LoginStatusType.LOGINING);
                        AllInUser.this.user.login();

                    }
                });
            } else {
                Flog.d(TAG, "sdk not support");
                userListener.onError(1004, "This method does not support");
            }
            return true;
        }
    }

    public void switchLogin() {
        if (isSupport("switchLogin")) {
            // Needs a game id from setUserInfo; after cleanUserInfoWhenLogoff it is an empty
            // string, giving error 2011 until the next setUserInfo.
            if (NoneUtil.isValidString(getGameId())) {
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        AllInUser.this.user.switchLogin();
                    }
                });
            } else {
                if (userListener != null) {
                    userListener.onError(2011, "need login first");
                } else {
                    GlobalData.getAllInSdkListener().onError(2011, "need login first");
                }
            }
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    public void exitApp() {
        if (isSupport("exitApp")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }

    }

    public void queryAntiAddiction(final AllInRealNameListener listener) {
        // The new listener is stored before the check, so the fallback to the global listener
        // happens only when the caller passed null.
        realNameListener = listener;
        if (isSupport("queryAntiAddiction")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    AllInUser.this.user.queryAntiAddiction();
                }
            });
        } else {
            if (realNameListener != null) {
                realNameListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    public void realNameRegister(final AllInRealNameListener listener) {
        // Same ordering as queryAntiAddiction: the passed listener replaces the stored one and
        // receives the error.
        realNameListener = listener;
        if (isSupport("realNameRegister")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    AllInUser.this.user.realNameRegister();
                }
            });
        } else {
            if (realNameListener != null) {
                realNameListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    private static final class UserInfo {
        String token;
        String gameId;
    }

    /**
     * Token and game id of the current account, written by setUserInfo and emptied by
     * cleanUserInfoWhenLogoff.
     */
    private UserInfo mUserInfo = new UserInfo();

    /**
     * Starts as NONE_LOGIN; login sets LOGINING, and any other change comes through
     * setLoginStatusType.
     */
    private LoginStatusType loginStatusType = LoginStatusType.NONE_LOGIN;

    public AllInUserListener getListener() {
        return userListener;
    }

    public LoginStatusType getLoginStatusType() {
        return loginStatusType;
    }

    public void setLoginStatusType(LoginStatusType loginStatusType) {
        this.loginStatusType = loginStatusType;
    }

    public void cleanUserInfoWhenLogoff() {
        // Afterwards getToken and getGameId return empty strings; before any setUserInfo they
        // return null.
        mUserInfo.gameId = "";
        mUserInfo.token = "";
        TaskDespatchManager.onLogoff();
    }

    public String getToken() {
        return mUserInfo.token;
    }

    public String getGameId() {
        return mUserInfo.gameId;
    }

    @Override
    public void queryUserInfo(final AllInUserInfoListener infoUserListener) {
        Flog.d("AllInUser", "call queryUserInfo");
        // A null listener skips the query entirely.
        if (infoUserListener != null) {//用户信息查询
            // The lookup runs on AsyncTask's shared serial background executor and reads token and
            // game id when it runs, not when queryUserInfo was called; onResult is therefore
            // invoked on that background thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Flog.d("AllInUser", "queryUserInfo run ");
                    User user = UserInfoManager.queryUserInfo(mUserInfo.gameId, mUserInfo.token);
                    Flog.d("AllInUser", "queryUserInfo finish " + user);
                    if (infoUserListener != null) {
                        infoUserListener.onResult(user);
                    }

                }
            });

        }
    }

    private User mUser = new User();
    private PassportInfo mPassportInfo = new PassportInfo();

    public void setUserInfo(AccountModel accountModel, User user, PassportInfo passportInfo) {
        // accountModel is dereferenced, so it must be non-null; user and passportInfo replace the
        // held objects as given, null included.
        mUserInfo.token = accountModel.getSdkToken();
        mUserInfo.gameId = accountModel.getSdkUserId();
        mUser = user;
        mPassportInfo = passportInfo;
    }

    @Override
    public void reportGameConsumption(double amount) {

    }

    public void showFloat(final Activity activity) {
        if (isSupport("showFloat")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    AllInUser.this.user.showFloat(activity);
                }
            });
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    public void reportExtraData(final ReportModel reportModel) {
        if (isSupport("reportExtraData")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    AllInUser.this.user.reportExtraData(reportModel);
                }
            });
        } else {
            // Unlike the other operations, this error always goes to the global SDK listener.
            GlobalData.getAllInSdkListener().onError(1004, "This method 'reportExtraData' does not support");
        }
    }

    public void hideFloat(final Activity activity) {
        if (isSupport("hideFloat")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    AllInUser.this.user.hideFloat(activity);
                }
            });
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    /**
     * Login retry saved while the storage permission dialog is open; null when nothing is pending.
     */
    private Runnable mPendingRunnable;

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Flog.d(TAG, "onRequestPermissionsResult:"+requestCode+"/"+ Arrays.deepToString(permissions));
        // Other request codes are ignored, and a matching result with no pending login does
        // nothing.
        if (requestCode == PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode()) {
            if (mPendingRunnable != null) {
                mPendingRunnable.run();
            }
        }
    }

    public void showAccountCenter(final Activity activity) {
        if (isSupport("showAccountCenter")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    AllInUser.this.user.showAccountCenter(activity);
                }
            });
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    /**
     * Returns the object held since the last setUserInfo; until then, the empty User created with
     * the instance.
     */
    public User getUserInfo() {
        return mUser;
    }

    public PassportInfo getPassportInfo() {
        return mPassportInfo;
    }

    public AllInRealNameListener getRealNameListener() {
        return realNameListener;
    }

    @Override
    public boolean isSupport(String methodName) {
        // methodName only labels the log line: the answer is the same for every name and depends
        // only on whether a plugin was found.
        if (!hasInit) {
            init();
        }
        boolean support = user != null;
        if (!support) {
            Flog.v(TAG, " isSupport :" + methodName + " false ,user is null");
        }
        return support;
    }

    @Override
    public boolean isSupportLoginWithoutUi(UserType.Login login) {
        // Answers false for a missing or non-V2 plugin instead of reporting an error.
        if (isSupport("login-v2")) {
            if (user instanceof IUserV2) {
                boolean support = ((IUserV2) user).isSupportLoginWithoutUi(login);
                return support;
            }
        }
        return false;
    }
}
