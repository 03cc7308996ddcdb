/*
 * Runs the game login flow as a core request. It first tries to restore a session silently from
 * the stored token and refresh token, and falls back to the login frame when that fails or when an
 * account switch or new scope is needed. The silent path runs on an AsyncTask thread. Results go
 * out by starting the host's KwaiHandlerActivity with a serialized GameLoginResponse, and failures
 * are posted to every ILoginListener on the main thread. The setters fill mLoginType, mLoginSwitch
 * and mRequestNewAuthority before execute, and these pick among the refresh, stand-alone,
 * parasitic-game and UI paths.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.request.KwaiLoginRequest;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.manager.GameTokenManager;

import java.util.HashMap;
import java.util.List;

public class GameLoginRequest extends CoreRequest {

    private static final String TAG = "GameLoginRequest";

    /**
     * Chooses the branch in execute: REFRESH skips auto-login statistics and reports through the
     * refresh command, STAND_ALONE creates an anonymous account when no token is stored, and APP
     * requires app validation.
     */
    private KwaiLoginType mLoginType;
    /**
     * When true the silent restore is skipped and the login frame opens with EXTRA_CODE 3001.
     */
    private boolean mLoginSwitch; // 触发登陆账号切换
    /**
     * Set by setRequestNewAuthorize or by the scope check in execute, which only ever sets it
     * true; when true the silent restore is skipped and the frame opens with EXTRA_CODE 3002
     * unless a switch is also requested.
     */
    private boolean mRequestNewAuthority;

    @Override
    public String getCommand() {
        return "game.kwai.login";
    }

    @Override
    public boolean needValidateApp() {
        // Only the APP login type asks the base request to validate the app; a validation failure
        // reports code 1003 to the listeners.
        return mLoginType == KwaiLoginType.APP;
    }

    @Override
    public void onValidateAppError() {
        // 回调
        callAppNotInstallOrError();
    }

    @Override
    public boolean execute(final Activity activity) {

        // Compares the scope saved with the stored token to the configured one: an empty saved
        // scope counts as outdated only when a temporary scope is configured, a non-empty one when
        // it differs from the login scope; with no stored token the flag keeps its current value.
        GameToken gameToken0 = PreferenceUtil.getGameToken(KwaiAPIFactory.getContext(), "kwai");
        if (gameToken0 != null) {
            String scope = gameToken0.getScope();
            if (TextUtils.isEmpty(scope)) {
                if (!TextUtils.isEmpty(CommonConfig.getInstance().getTempScope()))
                    mRequestNewAuthority = true;
            } else if (!scope.equals(CommonConfig.getInstance().getLoginScope()))
                mRequestNewAuthority = true;
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // 获取本地游客密钥
                GameToken gameToken = null;
                String refreshToken = "";

                // 优先读取内存中的
                if (!mLoginSwitch && !mRequestNewAuthority) {
                    // A tourist token that must not auto-login is dropped unless it is linked to
                    // an account, so the stored-token path is skipped for it.
                    gameToken = KwaiAPIFactory.getGameToken();
                    if (KwaiTouristsLoginView.isTouristNotAutoLogin(gameToken)
                            && !gameToken.isTouristWithAccount()) {
                        gameToken = null;
                    }
                    if (gameToken != null) {
                        // Both a token and a saved refresh token are needed for the silent path;
                        // otherwise only STAND_ALONE and REFRESH are handled without UI.
                        refreshToken = PreferenceUtil.getRefreshToken(KwaiAPIFactory.getContext(), gameToken.getGameId(), "kwai");
                    }

                    if (gameToken != null && !TextUtils.isEmpty(refreshToken)) {

                        // 寄生版迁移 走新的登录接口
                        if (MultiGame.getInstance().isInParasiticGame()) {
                            // In a parasitic game the stored token is not refreshed; the parasitic
                            // app id and OAuth code are exchanged for a new token, which is cached
                            // and delivered as a non-switch login with code 1, and the return
                            // below keeps the refresh path from also running.
                            KwaiHttp.ins().create(KwaiLoginRequest.class).login("pack_token_conv", MultiGame.getInstance().getCurrentParasiticAppId(), MultiGame.getInstance().getOAuthCode()).subscribe(new KwaiHttp.KwaiHttpSubscriber<GameLoginBean>() {
                                @Override
                                public void onResponse(GameLoginBean gameLoginBean) {
                                    GameToken gameToken = new GameToken(gameLoginBean.getGame_id(),
                                            gameLoginBean.getGame_token(), gameLoginBean.getToken_sign(),
                                            false, false, false
                                            , gameLoginBean.isNew_user());

                                    MultiGame.getInstance().cacheParasiticToken(gameToken);

                                    final GameLoginResponse loginResponse = new GameLoginResponse();
                                    loginResponse.setErrorCode(1);
                                    loginResponse.setGameToken(gameToken);
                                    loginResponse.setSwitchAccount(false);
                                    loginResponse.setCommand("kwai.localtoken.login");
                                    Intent intent = new Intent();
                                    intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
                                    loginResponse.toIntent(intent);
                                    activity.startActivity(intent);

                                }

                                @Override
                                public void onFailure(Exception e) {
                                    callError(-1000, "parasitic token conv failed " + e);
                                }
                            });
                            return;
                        }

                        // 获取本地 token，重新登录刷新
                        GameLoginResponse response = GameTokenManager.refreshTokenV2(KwaiAPIFactory.getContext(),
                                KwaiAPIFactory.getAppId(),
                                gameToken.getGameId(),
                                refreshToken,
                                gameToken.isTourist(),
                                gameToken.isStandAlone());

                        // refresh接口 不需要统计
                        // 登录前自动登录后台接口需要统计
                        if (mLoginType != KwaiLoginType.REFRESH) {
                            // Statistics map a null response to result 101 with "network error", a
                            // response without a token to the server's code and message, and
                            // success to 1.
                            if (response == null) {
                                staticsAutoLogin(101, "network error");
                            } else if (response.getGameToken() == null) {
                                staticsAutoLogin(response.getErrorCode(), response.getErrorMsg());
                            } else {
                                staticsAutoLogin(1, "");
                            }
                        }

                        if (response != null
                                && response.getGameToken() != null) {
                            // Only the session fields are copied from the response into the stored
                            // token, so its game id and tourist and stand-alone flags stay as they
                            // were.
                            gameToken.setTokenSign(response.getGameToken().getTokenSign());
                            gameToken.setGameToken(response.getGameToken().getGameToken());
                            gameToken.setAddictionInfo(response.getGameToken().getAddictionInfo());
                            gameToken.setCertificationInfo(response.getGameToken().getCertificationInfo());
                            gameToken.setLoginByRefreshToken(response.getGameToken().isLoginByRefreshToken());
                            gameToken.setNewUser(response.getGameToken().isNewUser());
                            // Login types deliver kwai.localtoken.login; REFRESH delivers
                            // kwai.localtoken.refresh with code 1.
                            if (mLoginType != KwaiLoginType.REFRESH) {
                                // 登录
                                callLoginResultIfGameTokenNotExpire(activity, gameToken);
                            } else {
                                Log.d("login", "call refresh with login token");
                                callLoginResultWithRefreshGameToken(activity, gameToken);
                            }
                            return;

                        } else if (response == null || response.getErrorCode() == 100200500) {
                            // Reached for a null response or error code 100200500: non-refresh
                            // types report -1000 to the listeners, while REFRESH reports code 1004
                            // through the refresh command.
                            if (mLoginType != KwaiLoginType.REFRESH) {
                                callError(-1000,
                                        " response is null " + (response == null ? "" : response.getErrorMsg()));
                            } else {
                                Log.d("login", "call refresh with login token");
                                callLoginResultWithRefreshGameToken(activity, null);
                            }
                            return;
                        }  // 返回非网络错误，直接弹出一个登录界面
                    } else {

                        // No usable stored token: STAND_ALONE creates an anonymous account without
                        // UI; code 1 delivers its token, while any other code or a null response
                        // goes to the listeners.
                        if (mLoginType == KwaiLoginType.STAND_ALONE) {
                            // 独立模式下，接入创建一个游客账号，无界面
                            GameLoginResponse response = GameTokenManager.createAnonymous(KwaiAPIFactory.getContext(), KwaiAPIFactory.getAppId(), true);
                            if (response != null && response.getErrorCode() == 1) {
                                callLoginResultIfGameTokenNotExpire(activity, response.getGameToken());
                            } else {
                                if (response != null) {
                                    callError(response.getErrorCode(), response.getErrorMsg());
                                } else {
                                    callError(-1000,
                                            "response is null, network type " + NetworkUtil.getNetWorkType(activity));
                                }
                            }
                            return;
                        } else if (mLoginType == KwaiLoginType.REFRESH) {
                            Log.d("login", "call refresh without login token");
                            // REFRESH without a stored token never shows UI; it reports code 1004.
                            callLoginResultWithRefreshGameToken(activity, null);
                            return;
                        }
                    }
                }

                // 弹出登录界面
                if (activity != null && !activity.isFinishing()) {
                    // Checked again on the UI thread because the activity may start finishing
                    // between posting and running.
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isFinishing()) {
                                Log.e(TAG, "Please don't finish activity");
                                return;
                            }
                            int extraCode = 0;

                            // A switch wins over a new-authority request: both set gives 3001,
                            // only new authority gives 3002, neither gives 0.
                            if (mLoginSwitch) {
                                extraCode = 3001;
                            } else if (mRequestNewAuthority) {
                                extraCode = 3002;
                            }
                            Bundle extra = new Bundle();
                            extra.putInt("EXTRA_CODE", extraCode);
                            if (mLoginType != null) {
                                // The login type travels as its enum ordinal, so reordering
                                // KwaiLoginType constants changes the value sent.
                                extra.putInt("EXTRA_CODE_LOGIN_V2_TYPE", mLoginType.ordinal());
                            }

                            FrameView frame = new KwaiLoginView(activity, extra);
                            // Reuses the current frame container if one exists, otherwise creates
                            // one for this activity.
                            FrameViewContainer container = FrameViewContainer.getCurrent();
                            if (container == null) {
                                container = FrameViewContainer.newInstance(activity);
                            }
                            container.addFrame(frame);
                        }
                    });
                } else {
                    // Reached when the activity is null or already finishing; listeners receive
                    // 1001.
                    callLoginErrorWhenActivityIsFinish();
                }
            }
        });

        // Returns true right away; every outcome is reported asynchronously.
        return true;
    }

    /**
     * A null token yields error code 1004, otherwise 1; the intent targets the package name plus
     * .kwai.KwaiHandlerActivity, e.g. com.example.game.kwai.KwaiHandlerActivity for package
     * com.example.game, so startActivity fails if the host does not declare it.
     */
    public void callLoginResultWithRefreshGameToken(final Activity activity, GameToken gameToken) {
        final GameLoginResponse loginResponse = new GameLoginResponse();
        loginResponse.setErrorCode(gameToken == null ? 1004 : 1);
        loginResponse.setGameToken(gameToken);
        loginResponse.setCommand("kwai.localtoken.refresh");
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
        loginResponse.toIntent(intent);
        activity.startActivity(intent);
    }

    /**
     * Always sets code 1 and the login command; the token is passed on without any expiry check
     * here.
     */
    public void callLoginResultIfGameTokenNotExpire(final Activity activity, GameToken gameToken) {
        final GameLoginResponse loginResponse = new GameLoginResponse();
        loginResponse.setErrorCode(1);
        loginResponse.setGameToken(gameToken);
        loginResponse.setCommand("kwai.localtoken.login");
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
        loginResponse.toIntent(intent);
        activity.startActivity(intent);
    }

    /**
     * Reports one allin_sdk_auto_login event carrying the numeric result and message as strings.
     */
    private void staticsAutoLogin(int result, String errorMsg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(result));
        params.put("error_msg", errorMsg);
        Statics.logLoginShowOrClick("allin_sdk_auto_login", params);
    }

    /**
     * Posts one runnable per listener to the main looper, so callbacks run on the UI thread after
     * this returns; a null or empty listener list does nothing.
     */
    public void callLoginErrorWhenActivityIsFinish() {
        List<ILoginListener> listeners = KwaiAPIFactory.getClientLoginListenerList();
        if (listeners == null
                || listeners.size() <= 0) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (final ILoginListener item : listeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    item.onFail(1001, "activity is finish or is null");
                }
            });
        }
    }

    /**
     * Same delivery as the other failure helpers, with code 1003.
     */
    public void callAppNotInstallOrError() {
        List<ILoginListener> listeners = KwaiAPIFactory.getClientLoginListenerList();
        if (listeners == null
                || listeners.size() <= 0) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (final ILoginListener item : listeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    item.onFail(1003, "kwai app not install or not support");
                }
            });
        }
    }

    /**
     * Shared failure path for codes chosen in execute, such as -1000 for a failed parasitic
     * conversion or refresh.
     */
    private void callError(final int code, final String msg) {
        final List<ILoginListener> listeners = KwaiAPIFactory.getClientLoginListenerList();
        if (listeners == null
                || listeners.size() <= 0) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (final ILoginListener item : listeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    item.onFail(code, msg);
                }
            });
        }
    }

    /**
     * Read by needValidateApp and by execute's background branches; left null, no app validation
     * happens and the login frame gets no type extra.
     */
    public void setLoginType(KwaiLoginType loginType) {
        this.mLoginType = loginType;
    }

    public void setSwitch(boolean loginSwitch) {
        this.mLoginSwitch = loginSwitch;
    }

    public void setRequestNewAuthorize(boolean request) {
        mRequestNewAuthority = request;
    }
}
