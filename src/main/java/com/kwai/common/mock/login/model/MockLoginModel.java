/*
 * Holds the current game login in a lazily created singleton and issues the login-related HTTP
 * requests. login and refreshToken subscribe to their own requests, and on a successful response
 * they store the bean in mGameLogin and in preferences through cacheGameLogin. The remaining
 * request methods return an unsubscribed describer, so the caller must subscribe to it.
 * getCurrentGameLogin and getCurrentLoginToken fall back to the saved copy when the field is
 * empty, so a login survives a restart until loginOut clears both the field and the channel's
 * preferences.
 */
package com.kwai.common.mock.login.model;

import android.util.Log;

import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.bean.LogoutBean;
import com.kwai.common.mock.login.bean.MobileCodeRequestResultBean;
import com.kwai.common.mock.login.bean.MobileTokenBean;
import com.kwai.common.mock.login.bean.PassportInfoBean;
import com.kwai.common.mock.login.request.KwaiLoginRequest;
import com.kwai.common.mock.login.request.LoginOutRequest;
import com.kwai.common.mock.login.request.MobileCodeRequest;
import com.kwai.common.mock.login.request.MultiUserTokenRequest;
import com.kwai.common.mock.login.request.PassportInfoRequest;
import com.kwai.common.mock.login.request.RefreshTokenRequest;
import com.kwai.common.mock.login.request.SmsCodeLoginRequest;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.utils.PreferenceUtil;

public class MockLoginModel {

    /**
     * Receives the outcome of login and refreshToken; loginFailed gets either a fixed message or
     * the exception's stack trace text.
     */
    public interface LoginCallback {
        void loginFailed(String errorMsg);
        void loginSuccess(GameLoginBean gameLoginBean);
    }

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance call, and class
     * initialization makes that happen once across threads.
     */
    private static class LoginModelHolder {
        private static MockLoginModel INSTANCE = new MockLoginModel();
    }

    /**
     * 当前用户的游戏登录信息
     */
    private GameLoginBean mGameLogin;

    private MockLoginModel() {}

    public static MockLoginModel getInstance() {
        return LoginModelHolder.INSTANCE;
    }

    /**
     * Caches the response before calling back, so isLogin and getCurrentGameLogin already reflect
     * it inside loginSuccess. A response that is not isSuccess is not cached but is still handed
     * to loginSuccess.
     */
    public void login(String channel, String partner_id,
                      final String partnerToken, final LoginCallback loginCallback) {
        KwaiHttp.ins().create(KwaiLoginRequest.class)
                .login(channel, partner_id, partnerToken)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<GameLoginBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        if (loginCallback != null) {
                            loginCallback.loginFailed(Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onResponse(GameLoginBean gameLoginBean) {
                        cacheGameLogin(gameLoginBean);
                        if (loginCallback != null) {
                            loginCallback.loginSuccess(gameLoginBean);
                        }
                    }
                });
    }

    /**
     * Needs a stored login, from memory or preferences; without one it fails at once with "login
     * not yet" and sends nothing.
     */
    public void refreshToken(final LoginCallback loginCallback) {
        // Also loads mGameLogin from preferences when the field is null, which the merge in the
        // callback relies on.
        GameLoginBean gameLoginBean = getCurrentGameLogin();
        if (gameLoginBean == null) {
            if (loginCallback != null) {
                loginCallback.loginFailed("login not yet");
            }
            return;
        }
        KwaiHttp.ins().create(RefreshTokenRequest.class)
                .refreshToken(CommonConfig.getInstance().getAppId(),
                        gameLoginBean.getGame_id(),
                        getCurrentLoginToken())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<GameLoginBean>() {
                    @Override
                    public void onResponse(GameLoginBean gameLoginBean) {
                        if (gameLoginBean == null || !gameLoginBean.isSuccess()) {
                            if (loginCallback != null) {
                                loginCallback.loginFailed("refresh token failed");
                            }
                            return;
                        }
                        // Only the game token and token sign are copied onto the stored bean, so
                        // the refresh token, game id and other fields keep their values; the
                        // merged bean is then saved again.
                        if (mGameLogin != null) {
                            mGameLogin.setGame_token(gameLoginBean.getGame_token());
                            mGameLogin.setToken_sign(gameLoginBean.getToken_sign());
                            cacheGameLogin(mGameLogin);
                        }
                        if (loginCallback != null) {
                            // mGameLogin is null here if loginOut ran while the request was
                            // pending, and then the raw response is passed on instead.
                            loginCallback.loginSuccess(mGameLogin != null ? mGameLogin : gameLoginBean);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (loginCallback != null) {
                            loginCallback.loginFailed(Log.getStackTraceString(e));
                        }
                    }
                });
    }

    /**
     * Reads only the in-memory field, so after a restart it returns false until
     * getCurrentGameLogin or getCurrentLoginToken has loaded the saved login.
     */
    public boolean isLogin() {
        return mGameLogin != null;
    }

    private void cacheGameLogin(GameLoginBean gameLoginBean) {
        // A null or unsuccessful bean leaves both the field and the saved copy untouched, so a
        // failed call keeps an earlier good login.
        if (gameLoginBean != null && gameLoginBean.isSuccess()) {
            mGameLogin = gameLoginBean;
            PreferenceUtil.saveGameLogin(gameLoginBean);
        }
    }

    /**
     * Returns null when nothing was saved, and then reads preferences again on the next call.
     */
    public GameLoginBean getCurrentGameLogin() {
        if (mGameLogin == null) {
            mGameLogin = PreferenceUtil.getGameLogin();
        }
        return mGameLogin;
    }

    /**
     * Returns the refresh token, not the game token, or an empty string when no login exists in
     * memory or preferences.
     */
    public String getCurrentLoginToken() {
        String token = "";
        if (mGameLogin != null) {
            token = mGameLogin.getRefresh_token();
        } else {
            GameLoginBean gameLogin = PreferenceUtil.getGameLogin();
            if (gameLogin != null) {
                mGameLogin = gameLogin;
                token = mGameLogin.getRefresh_token();
            }
        }
        return token;
    }

    /**
     * Clears local state only and sends no request; requestLoginOut must run first, because it
     * returns null once mGameLogin is gone.
     */
    public void loginOut() {
        mGameLogin = null;
        MockUserModel.getInstance().clearUserInfo();
        if (KwaiGameSDK.getApplicationContext() != null) {
            PreferenceUtil.clear(KwaiGameSDK.getApplicationContext(), CommonConfig.getInstance().getChannel());
        }
    }

    /**
     * Returns null when no login is in memory; otherwise it returns a describer carrying the game
     * id and game token, which the caller must null-check and subscribe.
     */
    public KwaiHttp.KwaiHttpDescriber<LogoutBean> requestLoginOut() {
        if (mGameLogin == null) {
            return null;
        }
        KwaiHttp.KwaiHttpDescriber<LogoutBean> logoutBeanKwaiHttpDescriber =
                KwaiHttp.ins().create(LoginOutRequest.class)
                        .logout(CommonConfig.getInstance().getAppId(),
                                mGameLogin.getGame_id(),
                                mGameLogin.getGame_token());
        return logoutBeanKwaiHttpDescriber;
    }

    public KwaiHttp.KwaiHttpDescriber<MobileCodeRequestResultBean> requestMobileCode(String countryCode, String phoneNumber) {
        return KwaiHttp.ins().create(MobileCodeRequest.class)
                .requestMobileCode("kuaishou.oauth",
                        "53",
                        countryCode,
                        phoneNumber);
    }

    public KwaiHttp.KwaiHttpDescriber<MobileTokenBean> smsCodeLogin(String countryCode, String phoneNumber, String smsCode) {
        return KwaiHttp.ins().create(SmsCodeLoginRequest.class)
                .requestMobileToken("kuaishou.oauth",
                        countryCode,
                        phoneNumber,
                        smsCode,
                        "true");
    }

    public KwaiHttp.KwaiHttpDescriber<MobileTokenBean> requestMultiUserSelectToken(String countryCode, String phoneNumber, String uid, String token) {
        return KwaiHttp.ins().create(MultiUserTokenRequest.class)
                .requestMultiUserToken("kuaishou.oauth",
                        countryCode,
                        phoneNumber,
                        uid,
                        token);
    }

    /**
     * Does nothing without an in-memory login. Failures are ignored, so no caller hears about
     * them.
     */
    public void requestPassportInfo(String uid) {
        if (mGameLogin != null) {
            KwaiHttp.ins().create(PassportInfoRequest.class)
                    .requestPassportInfo(mGameLogin.getGame_id(),
                            getCurrentLoginToken(),
                            CommonConfig.getInstance().getAppId(),
                            uid)
                    .subscribe(new KwaiHttp.KwaiHttpSubscriber<PassportInfoBean>() {
                        @Override
                        public void onResponse(PassportInfoBean passportInfoBean) {
                            // mGameLogin is checked again because loginOut may clear it while the
                            // request is pending; the passport bean is set in memory only, not
                            // saved.
                            if (passportInfoBean != null && passportInfoBean.isSuccess() && mGameLogin != null) {
                                mGameLogin.setPassportInfoBean(passportInfoBean);

                                PassportInfo passportInfo = new PassportInfo();
                                passportInfo.setServiceToken(passportInfoBean.getService_token());
                                passportInfo.setSid(passportInfoBean.getSid());
                                passportInfo.setUserId(passportInfoBean.getUid());

                                KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {

                        }
                    });
        }
    }

}
