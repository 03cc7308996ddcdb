/*
 * Serves the user plugin calls from a locally held game login. Each method does one of three
 * things: reads the current login record from MockLoginModel, hands off to the KwaiMockLogin or
 * KwaiMockCertification singletons, or only logs its own name. That login record is the shared
 * state. bind, queryUserInfo and showAccountCenter report or open nothing until a login has been
 * stored there, and login and switchLogin need a tracked activity from ActivityLifeCycleManager.
 * Outcomes go back through listeners rather than return values, since every boolean method here
 * returns false.
 */
package com.kwai.common.mock;

import android.app.Activity;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.mock.certification.KwaiMockCertification;
import com.kwai.common.mock.login.KwaiMockLogin;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.user.bean.MockUserInfo;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.interfaces.IUserV2;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.User;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.AccountModel;

public class KwaiMockUser implements IUser, IUserV2 {
    private static final String TAG = "KwaiMockUser";

    @Override
    public boolean bind() {
        // The listener comes from KwaiUserDispatcher, not from a parameter; if none is registered,
        // the call reports nothing at all.
        AllInUserListener userListener = KwaiUserDispatcher.getInstance().getListener();
        if (userListener != null) {
            GameLoginBean gameLoginBean = MockLoginModel.getInstance().getCurrentGameLogin();
            // The stored login's game id and token become the account's SDK user id and SDK token.
            // Without a stored login, the listener gets error code -1 with a login-required
            // message instead.
            if (gameLoginBean != null) {
                AccountModel account = new AccountModel();
                account.setSdkUserId(gameLoginBean.getGame_id());
                account.setSdkToken(gameLoginBean.getGame_token());
                userListener.onSuccess(account);
            } else {
                userListener.onError(-1, "清先登录");
            }
        }
        // Returns false even after onSuccess has fired, so callers must take the outcome from the
        // listener.
        return false;
    }

    @Override
    public boolean bind(UserType.Login type) {
        Flog.d(TAG, "bind");
        return false;
    }

    @Override
    public void closeFloat() {
        Flog.d(TAG, "closeFloat");
    }

    @Override
    public void hideFloat(Activity context) {
        Flog.d(TAG, "hideFloat");
    }

    @Override
    public boolean isSupportLoginWithoutUi(UserType.Login type) {
        Flog.d(TAG, "isSupportLoginWithoutUi");
        return false;
    }

    @Override
    public void login() {
        // The login UI needs a host activity. When ActivityLifeCycleManager has no last activity,
        // the call does nothing and gives no feedback.
        Activity topActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (topActivity != null) {
            KwaiMockLogin.getInstance().login(topActivity);
        }
    }

    @Override
    public boolean login(AllInUserListener listener, UserType.Login type, boolean supportWithoutUi) {
        // Only logs. The supplied listener is never invoked, and the result is always false.
        Flog.d(TAG, "login");
        return false;
    }

    @Override
    public void logoff() {
        KwaiMockLogin.getInstance().loginOut();
    }

    @Override
    public void queryAntiAddiction() {
        // queryAntiAddiction and realNameRegister share checkCertify and differ only in the flag
        // passed: true here, false in realNameRegister.
        KwaiMockCertification.getInstance().checkCertify(true);
    }

    @Override
    public void queryUserInfo(final AllInUserInfoListener infoUserListener) {
        // Without a stored login, no request is made and infoUserListener is never called.
        GameLoginBean gameLoginBean = MockLoginModel.getInstance().getCurrentGameLogin();
        if (gameLoginBean != null) {
            MockUserModel.getInstance().requestUserInfo(gameLoginBean.getGame_id(),
                    gameLoginBean.getGame_token(),
                    new MockUserModel.UserInfoCallback() {
                        @Override
                        public void handleUserInfo(MockUserInfo userInfo) {
                            // Fields are copied into a new User only when the response exists and
                            // reports success. A null or failed response, like the exception
                            // callback, leaves infoUserListener uncalled.
                            if (userInfo != null && userInfo.isSuccess()) {
                                User user = new User();
                                user.gameId = userInfo.getGame_id();
                                user.uid = userInfo.getUid();
                                user.userName = userInfo.getUser_name();
                                user.userGender = userInfo.getUser_gender();
                                user.userCity = userInfo.getUser_city();
                                user.userBigHeader = userInfo.getUser_bighead();
                                user.anonymous = userInfo.isAnonymous();
                                user.certificated = userInfo.isCertificated();
                                user.adult = userInfo.isAdult();
                                user.ksOpenId = userInfo.getKs_openid();

                                infoUserListener.onResult(user);
                            }
                        }

                        @Override
                        public void exception(String msg) {

                        }
                    });
        }

    }

    @Override
    public void realNameRegister() {
        KwaiMockCertification.getInstance().checkCertify(false);
    }

    @Override
    public boolean refreshToken(AllInUserListener listener) {
        // Delegates the refresh to KwaiMockLogin. The supplied listener is not used, and false is
        // returned whatever the refresh does.
        KwaiMockLogin.getInstance().refreshToken();
        return false;
    }

    @Override
    public void reportExtraData(ReportModel model) {
        Flog.d(TAG, "reportExtraData");
    }

    @Override
    public void reportGameConsumption(double cashCount) {

    }

    @Override
    public void showAccountCenter(Activity activity) {
        GameLoginBean gameLoginBean = MockLoginModel.getInstance().getCurrentGameLogin();
        if (gameLoginBean != null) {
            // The redirect URL embeds the app id plus the stored login's game id and token. That
            // is why the page opens only with a login present and a registered web-page route.
            // Which user-center URL is wrapped depends on CommonConfig's hasChange value. The page
            // is requested with its title bar shown and request code 1003.
            KwaiRouter.RouterOperator webPageRouter = KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB);
            if (webPageRouter != null) {
                webPageRouter.with("extra_need_show_title", true)
                        .with("extra_title", "用户中心")
                        .with("extra_url", KwaiGameConstant.getGameRedirectUrl(CommonConfig.getInstance().getAppId(),
                                gameLoginBean.getGame_id(),
                                gameLoginBean.getGame_token(),
                                KwaiGameConstant.getUserCenterUrl(CommonConfig.getInstance().getHasChange())))
                        .with("extra_request_code", 1003)
                        .request();
            }
        }
    }

    @Override
    public void showFloat(Activity activity) {
        Flog.d(TAG, "showFloat");
    }

    @Override
    public void switchLogin() {
        // Both switchLogin overloads behave like login(): they ignore any login type and reopen
        // the login UI on the last tracked activity.
        Activity topActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (topActivity != null) {
            KwaiMockLogin.getInstance().login(topActivity);
        }
    }

    @Override
    public void switchLogin(UserType.Login login) {
        Activity topActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (topActivity != null) {
            KwaiMockLogin.getInstance().login(topActivity);
        }
    }
}
