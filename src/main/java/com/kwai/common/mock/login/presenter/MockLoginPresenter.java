/*
 * Drives the phone-number login flow: request an SMS code, log in with it, optionally pick one of
 * several accounts, then finish authorization in an H5 page whose returned code is exchanged for a
 * game login. Network calls go through MockLoginModel. Outcomes reach the view through
 * IKwaiMockLogin and reach the app through the listener held by KwaiUserDispatcher, and all
 * onError calls here pass code -1. After the game login, real-name certification runs first when
 * the server asks for it. Only after that are the result dispatched and the welcome step run,
 * which in turn fetches user and passport info.
 */
package com.kwai.common.mock.login.presenter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.mock.certification.KwaiMockCertification;
import com.kwai.common.mock.login.IKwaiMockLogin;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.bean.MobileCodeRequestResultBean;
import com.kwai.common.mock.login.bean.MobileTokenBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.user.bean.MockUserInfo;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.User;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.utils.DeviceUtil;

import java.math.BigInteger;
import java.security.SecureRandom;

public class MockLoginPresenter {

    /**
     * Every phone request in this class is sent with this country code.
     */
    private static final String DEFAULT_COUNTRY_CODE = "+86";
    private static final String TAG = "MockLoginPresenter";
    /**
     * One shared generator supplies the unpredictable state value for each H5 authorization
     * request.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    /**
     * View that receives the account list for multi-account phones and the welcome name.
     */
    private IKwaiMockLogin mIKwaiMockLogin;

    public MockLoginPresenter(IKwaiMockLogin kwaiMockLogin) {
        mIKwaiMockLogin = kwaiMockLogin;
    }

    /**
     * Captures the top activity before sending, so the toasts in the callback use it. A failure
     * also reaches the listener, and only a successful response shows a toast.
     */
    public void requestMobileCode(final String phoneNumber) {
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        MockLoginModel.getInstance()
                .requestMobileCode(DEFAULT_COUNTRY_CODE, phoneNumber)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<MobileCodeRequestResultBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        ToastManager.showToast(activity, "请求验证码失败");
                        KwaiUserDispatcher.getInstance().getListener().onError(-1, Log.getStackTraceString(e));
                    }

                    @Override
                    public void onResponse(MobileCodeRequestResultBean mobileCodeRequestResultBean) {
                        if (mobileCodeRequestResultBean.isSuccess()) {
                            ToastManager.showToast(activity, "请求验证码成功");
                        }
                    }
                });
    }

    /**
     * Sends the phone number and SMS code; the response decides between account selection, the H5
     * authorization page and an error.
     */
    public void smsCodeLogin(String phoneNumber, String smsCode) {
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        MockLoginModel.getInstance()
                .smsCodeLogin(DEFAULT_COUNTRY_CODE, phoneNumber, smsCode)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<MobileTokenBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        ToastManager.showToast(activity, "验证码登录失败");
                        KwaiUserDispatcher.getInstance().getListener().onError(-1, Log.getStackTraceString(e));
                    }

                    @Override
                    public void onResponse(MobileTokenBean mobileTokenBean) {
                        // A null bean ends the flow with no toast and no listener call.
                        if (mobileTokenBean != null) {
                            // The multi-user check comes first, so such a response goes to account
                            // selection even if isSuccess is also true. A bean that is neither
                            // shows a toast and reports an error to the listener.
                            if (mobileTokenBean.isMultiUser()) {
                                // The phone and multi-user token handed to the view are the values
                                // that multiUserSelect takes together with a chosen uid.
                                mIKwaiMockLogin.showMultiUserSelect(mobileTokenBean.getUserInfos(),
                                        mobileTokenBean.getPhone(),
                                        mobileTokenBean.getMultiUserToken());
                            } else if (mobileTokenBean.isSuccess()) {
                                showH5Login(mobileTokenBean);
                            } else {
                                ToastManager.showToast(activity, "验证码登录失败");
                                KwaiUserDispatcher.getInstance().getListener().onError(-1, "验证码登录失败");
                            }
                        }
                    }
                });
    }

    /**
     * Second step for a phone bound to several accounts: it exchanges the chosen uid for a token
     * and then continues like a single-account login.
     */
    public void multiUserSelect(String phoneNumber, String uid, String token) {
        MockLoginModel.getInstance()
                .requestMultiUserSelectToken(DEFAULT_COUNTRY_CODE, phoneNumber, uid, token)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<MobileTokenBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        KwaiUserDispatcher.getInstance().getListener().onError(-1, Log.getStackTraceString(e));
                    }

                    @Override
                    public void onResponse(MobileTokenBean mobileTokenBean) {
                        // Only a successful response opens the H5 page; anything else is reported.
                        if (mobileTokenBean != null && mobileTokenBean.isSuccess()) {
                            showH5Login(mobileTokenBean);
                        } else {
                            KwaiUserDispatcher.getInstance().getListener().onError(-1, "多账号选择失败");
                        }
                    }
                });
    }

    /**
     * Opens the H5 authorization page with the SMS login's session sent as a cookie, and turns the
     * URL the page returns into a game login. Nothing happens when there is no activity.
     */
    private void showH5Login(MobileTokenBean mobileTokenBean) {
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (mobileTokenBean != null && activity != null) {
            // Builds a semicolon-separated cookie string; for example, _st "abc" and userId "42"
            // give kuaishou.oauth_st=abc;userId=42;did= followed by this device's id.
            String extraCookie = "kuaishou.oauth_st=" + mobileTokenBean.get_st()
                    + ";userId=" + mobileTokenBean.getUserId()
                    + ";did=" + DeviceUtil.getDeviceId(activity);
            // 130 random bits written in base 32 give at most 26 characters. The value is sent as
            // the state parameter and must come back unchanged, so a returned URL that was not
            // produced by this request is ignored.
            final String expectedState = new BigInteger(130, STATE_RANDOM).toString(32);
            // The router gets the web login URL for the configured app id and scope with response
            // type "code", plus a request code, the cookie and a flag marking the page as an
            // authorization page.
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_H5_LOGIN)
                    .with("extra_url", KwaiGameConstant.getWebLoginUrl(CommonConfig.getInstance().getAppId(),
                            "code",
                            expectedState,
                            CommonConfig.getInstance().getLoginScope(),
                            ActivityLifeCycleManager.getInstance().getLastActivity()))
                    .with("extra_request_code", 1000)
                    .with("extra_cookie", extraCookie)
                    .with("extra_is_authorization_h5_page", true)
                    .request(new KwaiRouter.RouterResponse() {
                        @Override
                        public void handleResponse(String url) {
                            // Any exception while parsing the URL or starting the login is logged
                            // and swallowed, so in that case the listener hears nothing.
                            try {
                                Uri parse = Uri.parse(url);
                                String code = parse.getQueryParameter("code");
                                String state = parse.getQueryParameter("state");
                                // An empty code or a mismatching state ends the flow silently.
                                // Calling equals on expectedState makes a missing state give false
                                // instead of throwing.
                                if (!TextUtils.isEmpty(code) && expectedState.equals(state)) {
                                    // The authorization code is sent as the partner token on
                                    // channel "ks" with the app id as partner id. MockLoginModel
                                    // caches the login before it calls back.
                                    MockLoginModel.getInstance()
                                            .login("ks",
                                                    CommonConfig.getInstance().getAppId(),
                                                    code,
                                                    new MockLoginModel.LoginCallback() {
                                                        @Override
                                                        public void loginFailed(String errorMsg) {
                                                            KwaiUserDispatcher.getInstance().getListener().onError(-1, errorMsg);
                                                        }

                                                        @Override
                                                        public void loginSuccess(GameLoginBean gameLoginBean) {
                                                            GameLoginResponse gameLoginResponse = new GameLoginResponse();

                                                            GameToken gameToken = new GameToken(gameLoginBean.getGame_id(),
                                                                    gameLoginBean.getGame_token(),
                                                                    gameLoginBean.getToken_sign(),
                                                                    false,
                                                                    false,
                                                                    false);
                                                            // Copies each anti-addiction field one to one, the
                                                            // same way dispatchLoginResult does.
                                                            if (gameLoginBean.getAddiction() != null) {
                                                                AddictionInfo addictionInfo = new AddictionInfo();
                                                                addictionInfo.setAnonymous(gameLoginBean.getAddiction().isAnonymous());
                                                                addictionInfo.setCanClose(gameLoginBean.getAddiction().isCanClose());
                                                                addictionInfo.setMessage(gameLoginBean.getAddiction().getMessage());
                                                                addictionInfo.setRemindStatus(gameLoginBean.getAddiction().getRemind_status());
                                                                addictionInfo.setStatus(gameLoginBean.getAddiction().getStatus());
                                                                gameToken.setAddictionInfo(addictionInfo);
                                                            }
                                                            // The server's isCertificate becomes
                                                            // needCertificate, which picks the branch below.
                                                            if (gameLoginBean.getCertification() != null) {
                                                                GameLoginBean.CertificationBean certificationBean = gameLoginBean.getCertification();
                                                                CertificationInfo certificationInfo = new CertificationInfo();
                                                                certificationInfo.setCanClose(certificationBean.isCanClose());
                                                                certificationInfo.setMessage(certificationBean.getMessage());
                                                                certificationInfo.setNeedCertificate(certificationBean.isCertificate());
                                                                gameToken.setCertificationInfo(certificationInfo);
                                                            }
                                                            gameLoginResponse.setGameToken(gameToken);
                                                            gameLoginResponse.setErrorCode(1);
                                                            gameLoginResponse.setSwitchAccount(false);
                                                            gameLoginResponse.setCommand("kwai.localtoken.login");
                                                            // When certification is required, dispatch and
                                                            // welcome wait for jump2Certify to succeed.
                                                            // Otherwise they run at once, in the same order as
                                                            // after certification.
                                                            if (gameToken.getCertificationInfo() != null
                                                                    && gameToken.getCertificationInfo().isNeedCertificate()) {
                                                                jump2Certify(gameLoginBean);
                                                            } else {
                                                                dispatchLoginResult(gameLoginBean);
                                                                showWelcome(gameLoginBean.getGame_id(), gameLoginBean.getGame_token());
                                                            }
                                                        }
                                                    });
                                }
                            } catch (Exception e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                            }
                        }
                    });
        }
    }

    /**
     * On failure the user sees a toast and the listener gets the message, while the game login
     * already cached by MockLoginModel stays stored.
     */
    private void jump2Certify(final GameLoginBean gameLoginBean) {
        KwaiMockCertification.getInstance()
                .showCertification(gameLoginBean.getGame_id(),
                        gameLoginBean.getGame_token(),
                        new KwaiMockCertification.CertifyResultHandler() {
                            @Override
                            public void onFailure(int code, String msg) {
                                ToastManager.showToast(ActivityLifeCycleManager.getInstance().getLastActivity(), "实名认证错误");
                                KwaiUserDispatcher.getInstance().getListener().onError(-1, msg);
                            }

                            @Override
                            public void onSuccess() {
                                dispatchLoginResult(gameLoginBean);
                                showWelcome(gameLoginBean.getGame_id(),
                                        gameLoginBean.getGame_token());
                            }
                        });
    }

    /**
     * Builds the account model for the listener and a GameToken carrying the new-user flag and the
     * server's anti-addiction info, when it sent one. setUserInfo runs before onSuccess, so the
     * dispatcher already holds the token when listeners are notified.
     */
    public void dispatchLoginResult(GameLoginBean gameLoginBean) {
        // The SDK user id, token and sign are the game id, game token and token sign from the
        // login.
        AccountModel accountModel = new AccountModel();
        accountModel.setSdkUserId(gameLoginBean.getGame_id());
        accountModel.setSdkToken(gameLoginBean.getGame_token());
        accountModel.setSdkTokenSign(gameLoginBean.getToken_sign());

        // Unlike the token built in showH5Login, this constructor call passes the new-user flag as
        // a seventh argument; certification info is not copied here.
        GameToken gameToken = new GameToken(gameLoginBean.getGame_id(),
                gameLoginBean.getGame_token(),
                gameLoginBean.getToken_sign(),
                false,
                false,
                false,
                gameLoginBean.isNew_user());
        if (gameLoginBean.getAddiction() != null) {
            AddictionInfo addictionInfo = new AddictionInfo();
            addictionInfo.setAnonymous(gameLoginBean.getAddiction().isAnonymous());
            addictionInfo.setCanClose(gameLoginBean.getAddiction().isCanClose());
            addictionInfo.setMessage(gameLoginBean.getAddiction().getMessage());
            addictionInfo.setRemindStatus(gameLoginBean.getAddiction().getRemind_status());
            addictionInfo.setStatus(gameLoginBean.getAddiction().getStatus());
            gameToken.setAddictionInfo(addictionInfo);
        }

        // The dispatcher is given a new, empty User together with the token.
        KwaiUserDispatcher.getInstance().setUserInfo(gameToken, new User());
        KwaiUserDispatcher.getInstance().getListener().onSuccess(accountModel);
    }

    /**
     * Fetches the profile with the new game id and token. A successful profile shows the user name
     * and requests passport info, which MockLoginModel sends only while a login is held. A null or
     * unsuccessful profile does nothing, and a request exception goes to the listener.
     */
    private void showWelcome(String gameId, String gameToken) {
        MockUserModel.getInstance().requestUserInfo(gameId, gameToken, new MockUserModel.UserInfoCallback() {
            @Override
            public void exception(String errorMsg) {
                KwaiUserDispatcher.getInstance().getListener().onError(-1, errorMsg);
            }

            @Override
            public void handleUserInfo(MockUserInfo userInfo) {
                if (userInfo != null && userInfo.isSuccess()) {
                    mIKwaiMockLogin.showWelcome(userInfo.getUser_name());

                    // The profile's uid is turned into a string and becomes the uid of the
                    // passport request.
                    MockLoginModel.getInstance().requestPassportInfo(String.valueOf(userInfo.getUid()));
                }
            }
        });
    }
}
