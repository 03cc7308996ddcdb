/*
 * Implements the SDK's public API by delegating to shared static state and managers:
 * KwaiAPIFactory holds the current game token, handlers and listener lists; PayGlobalData,
 * CertificationGlobalData and FloatView hold the rest. Login, bind and live calls build a
 * CoreRequest, which sendRequest validates and executes. Their results come back as Intents to a
 * handler activity, which calls handleResponse; that method dispatches on the "kwai_command" extra
 * and runs token exchanges on background threads. Results go either to a handler fetched from
 * KwaiAPIFactory, or to onResponse, which fans them out to registered listeners on the main
 * thread. init must run first, because several paths read the stored context.
 */
package com.kwai.opensdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.cash.ICashListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.login.LoginResponse;
import com.kwai.common.login.Response;
import com.kwai.common.pay.model.PayParams;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;
import com.kwai.opensdk.allin.client.floatview.FloatViewInitLocation;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.internal.bind.IBindHandler;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.bind.KwaiBindView;
import com.kwai.opensdk.common.Constant;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.client.certification.CertificationGlobalData;
import com.kwai.opensdk.kwaigame.client.certification.CertificationManager;
import com.kwai.opensdk.kwaigame.client.login.GameLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.GameLogoffRequest;
import com.kwai.opensdk.kwaigame.client.pay.CashParams;
import com.kwai.opensdk.kwaigame.client.pay.CashTask;
import com.kwai.opensdk.kwaigame.client.pay.PayGlobalData;
import com.kwai.opensdk.kwaigame.client.pay.PayTask;
import com.kwai.opensdk.kwaigame.client.pay.activity.GatewayH5PayActivity;
import com.kwai.opensdk.kwaigame.client.pay.activity.GatewayPayActivity;
import com.kwai.opensdk.kwaigame.internal.common.view.TipDialog;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.manager.KwaiOauthManager;
import com.kwai.opensdk.platform.PlatformManager;
import com.kwai.opensdk.view.FloatView;
import com.kwai.opensdk.view.WelcomeToast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

final class KwaiAPIV2 implements IKwaiAPI {
    private static final String TAG = "com.kwai.opensdk.KwaiAPIV2";

    /**
     * Set only by init and read by the app checks, by checkCallingPackage and by the background
     * login, bind and live tasks; a null value makes those paths throw.
     */
    private Context context;

    /**
     * Only stores the reference; a second call replaces it, and nothing else is set up here.
     */
    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Each of the three app checks below forwards the stored context to KwaiOauthManager, so the
     * result depends on init having been called.
     */
    @Override
    public boolean isKwaiAppInstalled() {
        return KwaiOauthManager.isKwaiAppInstalled(context);
    }

    @Override
    public boolean isKwaiAppSupportAPI() {
        return KwaiOauthManager.isKwaiAppSupportAPI(context);
    }

    @Override
    public int getKwaiAppSupportAPILevel() {
        return KwaiOauthManager.getKwaiAppSupportAPILevel(context);
    }

    /**
     * Reads the version from KwaiAPIFactory; this class keeps no version of its own.
     */
    @Override
    public String getSdkVersion() {
        return KwaiAPIFactory.getVersion();
    }

    /**
     * Returns false for a null request or a failed app check, and otherwise returns whatever
     * execute reports; activity must be non-null once a request is given.
     */
    @Override
    public boolean sendRequest(Activity activity, CoreRequest coreRequest) {
        boolean result = false;
        if (coreRequest == null) {
            Log.e(TAG, "Please give me your request");
        } else {

            // Only requests that ask for it are checked, first by validateApp and then by API
            // support; either failure calls onValidateAppError and skips execute entirely.
            if (coreRequest.needValidateApp()) {

                if (!KwaiAPIFactory.validateApp()) {
                    Log.e(TAG, "Please install latest kwai app");
                    coreRequest.onValidateAppError();
                    return result;
                }
                if (!isKwaiAppSupportAPI()) {
                    Log.e(TAG, "Please install latest kwai app that support kwai api");
                    coreRequest.onValidateAppError();
                    return result;
                }

            }


            // The caller's package name is put on the request before execute, so the request
            // carries the package it was sent from.
            coreRequest.setPackageName(activity.getPackageName());
            result = coreRequest.execute(activity);
        }

        return result;
    }

    /**
     * Returns true when a known command is handled. It returns false for an unknown command, and
     * also when checkCallingPackage rejects the caller, which already finished the activity;
     * intent must be non-null.
     */
    @Override
    public boolean handleResponse(final Intent intent, final Activity kwaiHandlerActvity) {
        boolean result = false;
        // Only the login, internal bind and live branches verify the caller; the localtoken and
        // bind.success branches trust the extras as given.
        if ("kwai.login".equals(intent.getStringExtra("kwai_command"))) {
            if (checkCallingPackage(kwaiHandlerActvity)) {
                final LoginResponse loginResponse = new LoginResponse(intent.getExtras());
                Log.v("testLogin", loginResponse.isSuccess() + "");
                // The code-for-token exchange runs on AsyncTask's shared executor, so the handler
                // activity can finish at once, before the game login result exists.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        GameLoginResponse gameLoginResponse = null;
                        if (loginResponse.isSuccess()) {

                            HashMap<String, String> param = new HashMap<>();
                            param.put("result", "1");
                            Statics.logLoginShowOrClick("allin_sdk_kwai_quick_login_auth_click_result", param);

                            KwaiAPIFactory.onOauthLogin(loginResponse);

                            gameLoginResponse = GameTokenManager.loginByKwai(context, "ks", KwaiAPIFactory.getAppId(), loginResponse.getCode());
                            if (gameLoginResponse.isSuccess()) {
                                // When a token is already held and its game id differs from the
                                // new one, a logoff request for the old session runs before the
                                // handler gets the new response; a matching id keeps the session.
                                if (KwaiAPIFactory.getGameToken() != null && !KwaiAPIFactory.getGameToken().getGameId().equals(gameLoginResponse.getGameToken().getGameId())) {
                                    new GameLogoffRequest().execute(null);
                                }

                            }
                        } else {
                            // The auth failure's code and message are copied into a game login
                            // response, so the handler sees the same error it would get from a
                            // failed exchange.
                            gameLoginResponse = new GameLoginResponse();
                            gameLoginResponse.setErrorCode(loginResponse.getErrorCode());
                            gameLoginResponse.setErrorMsg(loginResponse.getErrorMsg());

                            HashMap<String, String> param = new HashMap<>();
                            param.put("result", loginResponse.getErrorCode()+"");
                            param.put("errorMsg", loginResponse.getErrorMsg()+"");

                            Statics.logLoginShowOrClick("allin_sdk_kwai_quick_login_auth_click_result", param);
                        }
                        // The handler is read when the task runs, not when the Intent arrived; if
                        // none is set, the result is only logged and dropped.
                        if (KwaiAPIFactory.getLoginHandler() != null) {
                            KwaiAPIFactory.getLoginHandler().onLoginResponse(gameLoginResponse);
                        } else {
                            Log.e("Login", "getLoginHandler == null ");
                        }

                    }
                });
                kwaiHandlerActvity.finish();
                result = true;
            }
        } else if ("kwai.localtoken.login".equals(intent.getStringExtra("kwai_command"))) {
            kwaiHandlerActvity.finish();
            final GameLoginResponse gameLoginResponse = new GameLoginResponse(intent.getExtras());

            final Activity activity = AppForegroundStatusTracker.getInstance().getCurrentForegroundActivity();

            // Certification runs only with a foreground activity, a successful response, a token
            // and the needCertification flag. Every other case reports with isLocalToken false, so
            // the forced-certification rejection can never apply to it.
            if (activity != null && gameLoginResponse.isSuccess() && gameLoginResponse.getGameToken() != null && gameLoginResponse.isNeedCertification()) {
                Log.e(TAG, " 所在的activity " + activity);
                // This path passes MultiGame's current parasitic app id and a false last flag,
                // whereas startUserCertification passes KwaiAPIFactory's app id and true.
                CertificationManager.checkUserCertification(activity, new CertificationCallback() {
                    @Override
                    public void onCertificationSuccess() {
                        callLoginResultWithCertification(gameLoginResponse, true, true);
                    }

                    @Override
                    public void onCertificationFailure(int errorCode, String errorMsg) {
                        callLoginResultWithCertification(gameLoginResponse, true, false);

                    }
                }, MultiGame.getInstance().getCurrentParasiticAppId(), gameLoginResponse.getGameToken().getGameId()
                        , gameLoginResponse.getGameToken().getGameToken(), false);

            } else {

                callLoginResultWithCertification(gameLoginResponse, false, false);

            }
            result = true;
        } else if ("kwai.localtoken.refresh".equals(intent.getStringExtra("kwai_command"))) {
            GameLoginResponse gameLoginResponse = new GameLoginResponse(intent.getExtras());
            if (gameLoginResponse.getGameToken() != null) {
                gameLoginResponse.getGameToken().setLoginByRefreshToken(true);
            }
            onResponse(gameLoginResponse);
            if (gameLoginResponse.isSuccess()) {
                KwaiAPIFactory.onLoginSuccessAndReport();

                if (KwaiAPIFactory.getGameToken() != null) {
                    // This reads the token from KwaiAPIFactory; onResponse has just stored it from
                    // this response on success.
                    CertificationGlobalData.onLogin(CommonConfig.getInstance().getAppId(), KwaiAPIFactory.getGameToken());
                }
                Log.w("Login success", " so report ");

            }
            kwaiHandlerActvity.finish();
            result = true;
        } else if ("kwai.internal.game.bind".equals(intent.getStringExtra("kwai_command"))) {
            // onOauthLogin runs on the calling thread before the bind task is queued, so the auth
            // state is recorded even if the task is delayed.
            if (checkCallingPackage(kwaiHandlerActvity)) {
                final LoginResponse loginResponse = new LoginResponse(intent.getExtras());
                if (loginResponse.isSuccess()) {
                    KwaiAPIFactory.onOauthLogin(loginResponse);
                }

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        GameBindKwaiResponse bindKwaiResponse = null;
                        if (loginResponse.isSuccess()) {
                            if (KwaiAPIFactory.getGameToken() != null) {
                                bindKwaiResponse = GameTokenManager.bindKwaiAccount(context, KwaiAPIFactory.getAppId(),
                                        loginResponse.getCode(), KwaiAPIFactory.getGameToken().getGameId(), KwaiAPIFactory.getGameToken().getGameToken(), "ks");
                            } else {
                                // With no current game token there is no account to bind to, so a
                                // local error response with code -1003 is built and
                                // GameTokenManager is not called.
                                bindKwaiResponse = new GameBindKwaiResponse();
                                bindKwaiResponse.setErrorCode(-1003);
                            }

                        } else {
                            bindKwaiResponse = new GameBindKwaiResponse();
                            bindKwaiResponse.setErrorCode(loginResponse.getErrorCode());
                            bindKwaiResponse.setErrorMsg(loginResponse.getErrorMsg());
                        }
                        // When no bind handler is set, the response is dropped without a log
                        // entry.
                        IBindHandler bindHandler = KwaiAPIFactory.getBindHandler();
                        if (bindHandler != null) {
                            bindHandler.onBindResponse(bindKwaiResponse);
                        }

                    }
                });

                kwaiHandlerActvity.finish();
                result = true;
            }
        } else if ("kwai.bind.success".equals(intent.getStringExtra("kwai_command"))) {
            // The bind result arrives complete in the extras and goes to bind listeners through
            // onResponse; anti-addiction status is resynced afterwards.
            GameBindKwaiResponse bindKwaiResponse = new GameBindKwaiResponse();
            bindKwaiResponse.fromBundle(intent.getExtras());
            onResponse(bindKwaiResponse);
            kwaiHandlerActvity.finish();
            syncAntiAddictStatus();
            result = true;
        } else if ("kwai.live".equals(intent.getStringExtra("kwai_command")) || "kwai.watchlive".equals(intent.getStringExtra("kwai_command"))) {
            if (checkCallingPackage(kwaiHandlerActvity)) {
                final LoginResponse loginResponse = new LoginResponse(intent.getExtras());
                // One branch serves both commands: kwai.live sets isAnchor true and kwai.watchlive
                // sets it false, and that flag is the only difference in the live token request.
                final boolean isAnchor = "kwai.live".equals(intent.getStringExtra("kwai_command"));

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        LiveInfo liveInfo = new LiveInfo();
                        if (loginResponse.isSuccess()) {
                            try {
                                // The auth state must be a JSON object carrying extra_game_id and
                                // extra_game_token. If parsing or the token call throws, the
                                // exception is logged and the handler still receives the empty
                                // LiveInfo created above.
                                JSONObject jsonObject = new JSONObject(loginResponse.getState());
                                liveInfo = GameTokenManager.getLiveTokenByKwai(context, KwaiAPIFactory.getAppId(), jsonObject.optString("extra_game_id"), jsonObject.optString("extra_game_token"), loginResponse.getCode(), isAnchor);
                            } catch (Exception e) {
                               Log.e(TAG, e.getMessage());
                            }
                        } else {
                            liveInfo.setResultCode(loginResponse.getErrorCode());
                            liveInfo.setErrorMsg(loginResponse.getErrorMsg());
                        }
                        if (KwaiAPIFactory.getLiveHandler() != null) {
                            KwaiAPIFactory.getLiveHandler().onLiveResponse(liveInfo);
                        } else {
                            Log.e("Login", "getLoginHandler == null ");
                        }

                    }
                });
                kwaiHandlerActvity.finish();
                result = true;
            }
        } else {
            // An unrecognised command only closes the handler activity and leaves result false.
            kwaiHandlerActvity.finish();
        }
        return result;
    }

    /**
     * isLocalToken is true only when certification actually ran, and isOnCertificaitonSuccess
     * holds its outcome; together they choose between rejecting the login and delivering it
     * normally.
     */
    private void callLoginResultWithCertification(final GameLoginResponse gameLoginResponse, boolean isLocalToken, boolean isOnCertificaitonSuccess) {
        if (isLocalToken && !isOnCertificaitonSuccess && gameLoginResponse.isForceCertification()) {//需要实名认证，但是并没有通过
            // The replacement response carries only the switch flag, an error code and a message
            // with no token. Listeners therefore get onFail, and onResponse stores no token.
            GameLoginResponse gameLoginResponseType;
            gameLoginResponseType = new GameLoginResponse();
            gameLoginResponseType.setSwitchAccount(gameLoginResponse.isSwitchAccount());
            gameLoginResponseType.setErrorCode(-100300101);
            gameLoginResponseType.setErrorMsg("login fail,need certification");
            onResponse(gameLoginResponseType);

            // The toast text depends on whether this was an account switch, so a failed switch and
            // a failed first login show different resource strings.
            String resKey = gameLoginResponse.isSwitchAccount() ? "kwai_opensdk_switch_login_fail_need_certification" : "kwai_opensdk_login_fail_need_certification";
            ToastManager.showToast(KwaiAPIFactory.getContext(), ResourceManager.getString(KwaiAPIFactory.getContext(), resKey));

            // logoff then ends whatever session was already held and releases every float view.
            logoff();
        } else {
            // onResponse stores the token on success before the calls below, so the getGameToken
            // reads that follow see the newly logged-in token.
            onResponse(gameLoginResponse);
            if (gameLoginResponse.isSuccess()) {
                KwaiAPIFactory.onLoginSuccessAndReport();
                if (KwaiAPIFactory.getGameToken() != null) {
                    CertificationGlobalData.onLogin(CommonConfig.getInstance().getAppId(), KwaiAPIFactory.getGameToken());
                }
                Log.w("Login success", " so report ");
            }
            // Addiction info, when the token has any, is handed to AntiAddictionSystem whether or
            // not the login succeeded.
            if (gameLoginResponse != null && gameLoginResponse.getGameToken() != null && gameLoginResponse.getGameToken().getAddictionInfo() != null) {
                AntiAddictionSystem.getInstance().setAddictionInfoResponse(gameLoginResponse.getGameToken().getAddictionInfo());
            }
            if (!MultiGame.getInstance().isInParasiticGame()) {//需要在非子游戏情况下才弹出欢迎语
                // The user name is fetched on a background thread, and the popup and tip are then
                // posted to the main looper because they touch UI. Stand-alone tokens get neither.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (KwaiAPIFactory.getGameToken() != null && !KwaiAPIFactory.getGameToken().isStandAlone()) {
                            final String userName = GameTokenManager.getUserName(KwaiAPIFactory.getContext(), KwaiAPIFactory.getAppId(), KwaiAPIFactory.getGameToken().getGameId(), KwaiAPIFactory.getGameToken().getGameToken());
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    WelcomeToast.showWelcomePopup(userName, KwaiAPIFactory.getContext());
                                    String certificationInfo = gameLoginResponse.getCertificationMsg();
                                    Activity activity = AppForegroundStatusTracker.getInstance().getCurrentForegroundActivity();
                                    // The certification tip is shown only for a non-empty message
                                    // and only while some activity is in the foreground; otherwise
                                    // it is skipped silently.
                                    if (!TextUtils.isEmpty(certificationInfo) && activity != null) {
                                        TipDialog.showSimpleTip(activity,
                                                ResourceManager.getString(activity, "kwai_opensdk_tip"),
                                                certificationInfo,
                                                ResourceManager.getString(activity, "kwai_opensdk_sure"), null
                                        );
                                    }
                                }
                            });

                        } else {
                            Log.e("Login", "localtoken:gameToken== null");
                        }

                    }
                });
            }

        }
    }

    /**
     * The login variants below differ only in the flags set on GameLoginRequest. sendRequest's
     * return value is ignored, so a failure surfaces only through the request's own
     * onValidateAppError.
     */
    @Override
    public void login(Activity activity) {
        sendRequest(activity, new GameLoginRequest());
    }


    @Override
    public void login(Activity activity, KwaiLoginType kwaiLoginType) {
        GameLoginRequest loginRequest = new GameLoginRequest();
        loginRequest.setLoginType(kwaiLoginType);
        sendRequest(activity, loginRequest);
    }

    @Override
    public void switchLogin(Activity activity) {
        GameLoginRequest loginRequest = new GameLoginRequest();
        loginRequest.setSwitch(true);
        sendRequest(activity, loginRequest);
    }

    @Override
    public void switchLogin(Activity activity, KwaiLoginType kwaiLoginType) {
        GameLoginRequest loginRequest = new GameLoginRequest();
        loginRequest.setSwitch(true);
        loginRequest.setLoginType(kwaiLoginType);
        sendRequest(activity, loginRequest);
    }

    /**
     * A refresh is a normal login request whose type is REFRESH; its result comes back as the
     * kwai.localtoken.refresh command.
     */
    @Override
    public void refreshToken(Activity activity) {
        GameLoginRequest loginRequest = new GameLoginRequest();
        loginRequest.setLoginType(KwaiLoginType.REFRESH);
        sendRequest(activity, loginRequest);
    }

    @Override
    public void requestNewAuthorize(Activity activity, KwaiLoginType kwaiLoginType) {
        GameLoginRequest loginRequest = new GameLoginRequest();
        loginRequest.setRequestNewAuthorize(true);
        loginRequest.setLoginType(kwaiLoginType);
        sendRequest(activity, loginRequest);
    }

    /**
     * The logoff request and cleanup run only while a token is held. The token is read again after
     * onLogoff, and CertificationGlobalData.onLogOut runs only if it is still non-null.
     */
    @Override
    public void logoff() {
        if (KwaiAPIFactory.getGameToken() != null) {
            new GameLogoffRequest().execute(null);
            KwaiAPIFactory.onLogoff();
            if (KwaiAPIFactory.getGameToken() != null) {
                CertificationGlobalData.onLogOut(KwaiAPIFactory.getGameToken().getGameId());
            }
        }

        // Float views are released on the main thread on every call, even when no token was held.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                FloatView.releaseAllFloatView();
            }
        });

    }

    /**
     * Returns true when logged in, the activity is not a pay or web activity and the user has not
     * hidden the view. A null or finishing activity still returns true but shows nothing.
     */
    @Override
    public boolean showFloatView(Activity activity) {
        boolean result = false;
        if (KwaiAPIFactory.getGameToken() != null && KwaiAPIFactory.isLogin()) {
            if (!(activity instanceof GatewayPayActivity) && !(activity instanceof GatewayH5PayActivity) && !(activity instanceof KwaiWebViewActivity)) {
                if(null==FloatView.sState || !FloatView.sState.isHasHideByUser()){
                    if (activity != null && !activity.isFinishing()) {
                        FloatView.getInstance(activity).show();
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns true whenever a token is held, even when nothing was released because the activity
     * was null or finishing.
     */
    @Override
    public boolean hideFloatView(Activity activity) {
        boolean result = false;
        if (KwaiAPIFactory.getGameToken() == null) {
            result = false;
        } else {
            if (activity != null && !activity.isFinishing()) {
                FloatView.release(activity);
            }
            result = true;
        }
        return result;
    }

    /**
     * The app checks go through a new instance from KwaiAPIFactory, not this one. VISITOR, REFRESH
     * and STAND_ALONE always pass, APP needs the app installed with API support, QQ and WEIXIN ask
     * PlatformManager, and any other type, including null, returns false.
     */
    @Override
    public boolean isSupportAPI(KwaiLoginType loginType) {

        IKwaiAPI kwaiAPI = KwaiAPIFactory.createKwaiAPI();
        boolean isSupport = false;
        if (loginType == KwaiLoginType.VISITOR || loginType == KwaiLoginType.REFRESH || loginType == KwaiLoginType.STAND_ALONE) {
            isSupport = true;
        } else if (loginType == KwaiLoginType.APP && kwaiAPI.isKwaiAppInstalled() && kwaiAPI.isKwaiAppSupportAPI()) {
            isSupport = true;
        } else if ((loginType == KwaiLoginType.QQ || loginType == KwaiLoginType.WEIXIN) && PlatformManager.getInstance().isSupport(loginType, context)) {
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * Every register and unregister method below ignores a null listener and forwards the rest to
     * KwaiAPIFactory's shared lists.
     */
    @Override
    public void registerLoginListener(ILoginListener l) {
        if (l != null) {
            KwaiAPIFactory.registerLoginListener(l);
        }
    }

    @Override
    public void unRegisterLoginListener(ILoginListener l) {
        if (l != null) {
            KwaiAPIFactory.unRegisterLoginListener(l);
        }
    }

    /**
     * Pay and cash listeners live in PayGlobalData instead of KwaiAPIFactory, so they are
     * unaffected by the login and bind registries.
     */
    @Override
    public void registerPayListener(IPayListener l) {
        if (l != null) {
            PayGlobalData.registerPayListener(l);
        }
    }

    @Override
    public void unRegisterPayListener(IPayListener l) {
        if (l != null) {
            PayGlobalData.unRegisterPayListener(l);
        }
    }

    @Override
    public void registerCashListener(ICashListener l) {
        if (l != null) {
            PayGlobalData.registerCashListener(l);
        }
    }

    @Override
    public void unRegisterCashListener(ICashListener l) {
        if (l != null) {
            PayGlobalData.unRegisterCashListener(l);
        }
    }

    @Override
    public void registerBindListener(IBindListener l) {
        if (l != null) {
            KwaiAPIFactory.registerBindListener(l);
        }
    }

    @Override
    public void unReigsterBindListener(IBindListener l) {
        if (l != null) {
            KwaiAPIFactory.unRegisterBindListener(l);
        }
    }

    @Override
    public void registerLiveListener(ILiveListener liveListener) {
        if (liveListener != null) {
            KwaiAPIFactory.registerLiveListener(liveListener);
        }
    }

    @Override
    public void unRegisterLiveListener(ILiveListener liveListener) {
        if (liveListener != null) {
            KwaiAPIFactory.unRegisterLiveListener(liveListener);
        }
    }

    @Override
    public void registerWatchLiveListener(IWatchLiveListener watchLiveListener) {
        if (watchLiveListener != null) {
            KwaiAPIFactory.registerWatchLiveListener(watchLiveListener);
        }
    }

    @Override
    public void unRegisterWatchLiveListener(IWatchLiveListener watchLiveListener) {
        if (watchLiveListener != null) {
            KwaiAPIFactory.unRegisterWatchLiveListener(watchLiveListener);
        }
    }

    @Override
    public void pay(Activity activity, PayParams payParams) {
        // PayTask only receives whether a token is held; it is not passed the token itself.
        new PayTask(payParams).pay(KwaiAPIFactory.getGameToken() != null, activity);
    }

    /**
     * Both ids default to the empty string. The token is copied only when the game id is
     * non-empty, so a token whose game id is "" still sends an empty game token.
     */
    @Override
    public void cash(Activity activity, String groupKey, int price) {
        String gameId = "";
        String gameToken = "";
        if (KwaiAPIFactory.getGameToken() != null) {
            gameId = KwaiAPIFactory.getGameToken().getGameId();
        }

        if (!TextUtils.isEmpty(gameId)) {
            gameToken = KwaiAPIFactory.getGameToken().getGameToken();
        }

        new CashTask(new CashParams(gameId, gameToken, groupKey, price), new PayConfigImpl()).cash(activity);
    }

    /**
     * Uses the same id and token rules as cash, but builds CashParams without a price and opens
     * the list instead of paying.
     */
    @Override
    public void showCashList(Activity activity, String groupKey) {
        String gameId = "";
        String gameToken = "";
        if (KwaiAPIFactory.getGameToken() != null) {
            gameId = KwaiAPIFactory.getGameToken().getGameId();
        }

        if (!TextUtils.isEmpty(gameId)) {
            gameToken = KwaiAPIFactory.getGameToken().getGameToken();
        }

        new CashTask(new CashParams(gameId, gameToken, groupKey), new PayConfigImpl()).showCashList(activity);
    }

    /**
     * Calls from this app's own package pass at once. Any other caller passes only if validateApp
     * succeeds, and a null calling package, as when the activity was not started for a result,
     * also goes through validateApp. The package comparison on its own only decides whether to
     * log.
     */
    private boolean checkCallingPackage(Activity kwaiHandlerActvity) {
        if (!context.getPackageName().equals(kwaiHandlerActvity.getCallingPackage())) {

            if (!"com.smile.gifmaker".equals(kwaiHandlerActvity.getCallingPackage())) {
                Log.e(TAG, "Package name is " + kwaiHandlerActvity.getCallingPackage());

            }

            if (!KwaiAPIFactory.validateApp()) {
                Log.e(TAG, "Signature wrong.");
                kwaiHandlerActvity.finish();
                return false;
            }
        }
        return true;
    }

    /**
     * Public, so it can also be called directly. Any Response type other than a login or bind
     * response is ignored.
     */
    public void onResponse(Response resp) {
        if (resp instanceof GameLoginResponse) {
            // The token is stored when isSuccess holds, while listeners are told success only for
            // error code 1 with a non-null token; the two tests are applied separately.
            if (resp != null && ((GameLoginResponse) resp).isSuccess()) {
                KwaiAPIFactory.onGetGameToken(((GameLoginResponse) resp).getGameToken());
            }
            if (KwaiAPIFactory.getClientLoginListenerList() != null) {
                for (final ILoginListener item : KwaiAPIFactory.getClientLoginListenerList()) {
                    final GameLoginResponse responseAsLogin = (GameLoginResponse) resp;
                    // Each listener gets its own post to the main looper, so callbacks run on the
                    // UI thread in registration order after this method returns.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The switch flag routes a success to onSwitchAccount instead of
                            // onSuccess. Failures use onFail either way, and appending "" turns a
                            // null message into the text "null".
                            if (((GameLoginResponse) resp).isSwitchAccount()) {
                                if (responseAsLogin.getErrorCode() == 1 && responseAsLogin.getGameToken() != null) {
                                    item.onSwitchAccount(responseAsLogin.getGameToken());
                                } else {
                                    item.onFail(responseAsLogin.getErrorCode(), responseAsLogin.getErrorMsg() + "");
                                }
                            } else {
                                if (responseAsLogin.getErrorCode() == 1 && responseAsLogin.getGameToken() != null) {
                                    item.onSuccess(responseAsLogin.getGameToken());
                                } else {
                                    item.onFail(responseAsLogin.getErrorCode(), responseAsLogin.getErrorMsg() + "");
                                }
                            }


                        }
                    });


                }
            }
        } else if (resp instanceof GameBindKwaiResponse) {
            if (KwaiAPIFactory.getClientBindListenerList() != null) {
                for (final IBindListener item : KwaiAPIFactory.getClientBindListenerList()) {
                    final GameBindKwaiResponse bindKwaiResponse = (GameBindKwaiResponse) resp;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Bind listeners are told success only for error code 1; any other
                            // code goes to onFail with the response's message.
                            if (bindKwaiResponse.getErrorCode() == 1) {
                                item.onSuccess();
                            } else {
                                item.onFail(bindKwaiResponse.getErrorCode(), bindKwaiResponse.getErrorMsg() + "");
                            }
                        }
                    });


                }
            }
        }
    }

    @Override
    public void bind(Activity activity) {
        // Each bind overload forwards to KwaiBindView: no login type here, a given type in the
        // next one, and a key name with a false flag in the third.
        KwaiBindView.bind(activity, null);
    }

    @Override
    public void bind(Activity activity, KwaiLoginType kwaiLoginType) {
        KwaiBindView.bind(activity, kwaiLoginType);
    }

    @Override
    public void bind(Activity activity, String bindKeyName) {
        KwaiBindView.bind(activity, null, false, bindKeyName, null);
    }

    /**
     * An anonymous user fails with -100. A tourist fails with -103 when visitor accounts are not
     * created. Otherwise certification runs against the current token, and a null callback is
     * allowed on every path.
     */
    @Override
    public void startUserCertification(Activity activity, final CertificationCallback callback) {
        if (!KwaiAPIFactory.isLogin()) {
            if (callback != null) {
                callback.onCertificationFailure(
                        -100,
                        ResourceManager.getString(activity, "kwai_opensdk_certification_faild_not_login"));
            }
        } else if (!ConfigTask.isCreateAccountForVisitor() && KwaiAPIFactory.isTouristLogin()) {
            if (callback != null) {
                callback.onCertificationFailure(
                        -103,
                        ResourceManager.getString(activity, "kwai_opensdk_certification_faild_not_spport_tourist"));
            }
        } else {

            CertificationCallback certificationCallbackProxy = new CertificationCallback() {
                @Override
                public void onCertificationSuccess() {
                    if (callback != null) {
                        callback.onCertificationSuccess();
                    }
                    // Only a successful certification resyncs anti-addiction status, and it does
                    // so after the caller's own callback has returned.
                    syncAntiAddictStatus();

                }

                @Override
                public void onCertificationFailure(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onCertificationFailure(errorCode, errorMsg);
                    }
                }
            };

            CertificationManager.checkUserCertification(activity, certificationCallbackProxy,
                    KwaiAPIFactory.getAppId(), KwaiAPIFactory.getGameToken().getGameId(), KwaiAPIFactory.getGameToken().getGameToken(), true);

        }
    }

    /**
     * The anti-addiction methods below only forward to CertificationGlobalData; this class keeps
     * none of that state itself.
     */
    @Override
    public void registerGameAntiAddictListener(GameAntiAddictListener listener) {
        CertificationGlobalData.setGamingStatusCallBack(listener);
    }

    @Override
    public void enableCustomUI(boolean enable) {
        CertificationGlobalData.enableCustomUI(enable);
    }

    @Override
    public void syncAntiAddictStatus() {
        CertificationGlobalData.syncAntiAddictStatus();
    }

    @Override
    public void takeOverAntiAddictRequest(boolean isTakeOver) {
        CertificationGlobalData.takeOverAntiAddictRequest(isTakeOver);
    }

    @Override
    public void setAntiAddictResponseIfTakeOver(AddictionInfo addictionInfo) {
        CertificationGlobalData.setAntiAddictResponse(addictionInfo);
    }


    /**
     * extra must be non-null, since it is first read on the worker thread and a null there throws.
     * Bundle.getString yields null for any value that is not a String, so such keys map to null.
     */
    @Override
    public void thirdLogin(final String channel, final Bundle extra) {

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {

                Map<String, String> params = new HashMap<String, String>();
                Set<String> set = extra.keySet();
                Iterator<String> keys = set.iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, extra.getString(key));
                }

                // Both flags are passed as false. The result goes straight to the login handler
                // rather than to onResponse, so here the handler decides what listeners see.
                GameLoginResponse gameLoginResponse = GameTokenManager.login(KwaiAPIFactory.getContext(), channel, KwaiAPIFactory.getAppId(), params, false, false);
                if (KwaiAPIFactory.getLoginHandler() != null) {
                    KwaiAPIFactory.getLoginHandler().onLoginResponse(gameLoginResponse);
                } else {
                    Log.e("Login", "getLoginHandler == null ");
                }
            }
        });
    }

    /**
     * Does nothing without a token. Otherwise it opens the web activity on a redirect URL built
     * from the app id, game id, token and a user-center URL chosen by CommonConfig's change flag.
     */
    @Override
    public void showUserCenter(Activity activity) {
        if (KwaiAPIFactory.getGameToken() == null) {
            return;
        }

        Intent intent = new Intent(activity, KwaiWebViewActivity.class);
        Bundle extra = new Bundle();
        extra.putBoolean("extra_need_show_title", true);
        extra.putString("extra_title", ResourceManager.getString(activity, "kwai_opensdk_user_center"));
        extra.putString("extra_url", Constant.getGameRedirectUrl(
                KwaiAPIFactory.getAppId(), KwaiAPIFactory.getGameToken().getGameId()
                , KwaiAPIFactory.getGameToken().getGameToken(), Constant.getUserCenterUrl(CommonConfig.getInstance().getHasChange())));
        // The request code is only placed in the extras; the activity is started with
        // startActivity, not for a result.
        extra.putInt("extra_request_code", 1003);
        intent.putExtras(extra);
        activity.startActivity(intent);
    }

    @Override
    public void setFloatViewInitLocation(FloatViewInitLocation initLocation) {
        FloatView.setLocation(initLocation);
    }

    /**
     * The token is checked before queueing and read again on the worker thread, because it can
     * change before the task runs; the query result is not returned to the caller.
     */
    @Override
    public void queryAdult() {
        if (KwaiAPIFactory.getGameToken() == null) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (KwaiAPIFactory.getGameToken() != null) {
                    CertificationManager.queryUserCertification(KwaiAPIFactory.getContext(), KwaiAPIFactory.getAppId(), KwaiAPIFactory.getGameToken().getGameId()
                            , KwaiAPIFactory.getGameToken().getGameToken());
                }
            }
        });

    }


    /**
     * Only forwards the red-icon flag to FloatView, which owns that display state.
     */
    @Override
    public void setFloatViewRedIconStatus(boolean isShowRedIcon) {
        FloatView.setFloatViewRedIconStatus(isShowRedIcon);
    }
}
