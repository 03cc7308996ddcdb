/*
 * Connects a channel login, pay, bind, cash and anti-addiction API (held in sApi) to the ISdk and
 * IAddicted plugin contract, and turns its callbacks into AllInServer calls. initSDK must run
 * before any static entry point. It reads properties, initializes KwaiAPIFactory with a
 * GlobalConfigListener that serves config, statistics, HTTP and JS-bridge proxies, creates sApi
 * once, then builds and registers the static listeners. The static methods (login, loginV2, pay,
 * bind, cash, switchLogin, refreshToken and others) pick the last resumed activity and call sApi;
 * results come back later through those listeners. Flows that may continue through the mWxHandler
 * bridge register it before the call, and the matching listener unregisters it when the flow ends.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.kwai.allin.annotation.ForCheck;
import com.kwai.allin.annotation.NeedCheck;
import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInExitListener;
import com.kwai.common.AllInServer;
import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.GlobalConfigListener;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.action.ActionTask;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.kwai.common.cash.ICashListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.config.JSBridgeProxy;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.HttpProxy;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.model.StaticsRelation;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.internal.web.IWebViewClientProxy;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayOrder;
import com.kwai.common.pay.model.PayParams;
import com.kwai.common.plugins.interfaces.IAddicted;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.user.UserType;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;
import com.kwai.opensdk.allin.client.floatview.FloatViewInitLocation;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.internal.log.ILog;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.bind.KwaiBindView;
import com.kwai.opensdk.kwaigame.client.certification.AnonymousBindAccountListener;
import com.kwai.opensdk.kwaigame.client.certification.CertificationGlobalData;
import com.kwai.opensdk.kwaigame.client.certification.OnBindListener;
import com.kwai.opensdk.kwaigame.client.face.IWXHandler;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackClient;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackListener;
import com.kwai.opensdk.kwaigame.client.pay.AllInPay;
import com.kwai.opensdk.kwaigame.client.pay.cash.CashGlobalData;
import com.kwai.opensdk.kwaigame.client.pay.cash.OnWxAppIdRequest;
import com.kwai.common.internal.report.Statics;
import com.kwai.opensdk.kwaigame.internal.common.CommonManager;
import com.kwai.opensdk.kwaigame.internal.manager.WxManager;
import com.kwai.opensdk.social.KwaiOpenSocialAPI;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance members (proxies, manager, the anti-addiction delegate) live alongside static API
 * state. The listeners built in initSDK capture this instance through KwaiSDK.this, so bind
 * results and anti-addiction sync always go to the instance that last ran initSDK.
 */
@NeedCheck
public class KwaiSDK implements ISdk, IAddicted {
    private static final String TAG = "KwaiSDK";
    /**
     * The same value is returned by getChannel and passed to AllInServer.checkUserInfo on every
     * login and account switch.
     */
    public static final String CHANNEL = "ks";
    /**
     * Stays null until initSDK creates it. login, logoff, pay, isSupportAPI, bind() and
     * queryAntiAddiction call it without a null check, so initSDK must come first.
     */
    private static IKwaiAPI sApi;
    /**
     * Only closeFloat sets this, to true, and nothing in this class resets it. Once set, neither
     * the resume/pause lifecycle listener nor a successful login touches the float view again.
     */
    private static boolean isClose = false;
    /**
     * Loaded from GlobalData in initSDK; updateFloatViewInitLocation returns early while it is
     * still null.
     */
    private static Properties sParams;
    /**
     * Receives every webview event that mJSBridgeProxy forwards.
     */
    private WebViewJsBridgeProxyManager manager = new WebViewJsBridgeProxyManager();
    /**
     * Handed to the channel library through getJsBridgeProxy. onPageLoaded and jsParser store the
     * title-bar listener the library passes in, but give manager the fixed wrapper
     * mTitleBarListener. Title-bar calls from manager therefore always reach the listener from the
     * most recent page, and they are dropped while no page has supplied one yet.
     */
    private JSBridgeProxy mJSBridgeProxy = new JSBridgeProxy() {
        private WebViewJsBridgeProxyManager.TitleBarListener mOpensdkListener;
        private WebViewJsBridgeProxyManager.TitleBarListener mTitleBarListener = new WebViewJsBridgeProxyManager.TitleBarListener() {
            @Override
            public void setRightBtnText(String text, View.OnClickListener listener) {
                if (mOpensdkListener != null) {
                    mOpensdkListener.setRightBtnText(text, listener);
                }
            }

            @Override
            public void setRightRedDotVisible(boolean visible) {
                if (mOpensdkListener != null) {
                    mOpensdkListener.setRightRedDotVisible(visible);
                }
            }
        };

        @Override
        public void onDestory(String url) {
            manager.onDestory(url);
        }

        @Override
        public void syncCookie(String url) {
            // The second argument is always true here; callers of the proxy cannot choose it.
            manager.syncCookie(url,true);
        }

        @Override
        public void onActivityResult(WebView webView, Activity activity, int i, int i1, Intent intent) {
            manager.onActivityResult(webView,activity, i, i1, intent);
        }

        @Override
        public void onRequestPermissionsResult(WebView webView, Activity activity, int i, String[] strings, int[] ints) {
            manager.onRequestPermissionsResult(webView, activity, i, strings, ints);
        }

        @Override
        public void onBackPressed(WebView webView,Activity activity) {
            manager.onBackPress(webView,activity);
        }

        @Override
        public void onPageLoaded(WebView baseWebView, WebViewJsBridgeProxyManager.TitleBarListener webViewTitleBarListener) {
            // The listener is stored before manager.onPageLoaded runs, so any title-bar update
            // made during that call already reaches the new page's listener.
            this.mOpensdkListener = webViewTitleBarListener;
            manager.onPageLoaded(baseWebView,mTitleBarListener);
        }

        @Override
        public boolean jsParser(BaseWebView webview, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener, Activity activity, String format, String jsMethod) {
            // Only the title-bar listener is kept; the activity argument is not used, and the
            // result comes from manager.iFrameJSParser.
            this.mOpensdkListener = titleBarListener;
            return manager.iFrameJSParser(webview,format,jsMethod);
        }
    };
    /**
     * Each method passes its arguments unchanged to OkHttpManager.HttpProxyImpl and returns its
     * result. The channel library obtains this object through getHttpProxy.
     */
    private HttpProxy mHttpProxy = new HttpProxy() {
        @Override
        public String get(String s, Map<String, String> map, Map<String, String> map1) {
            return OkHttpManager.HttpProxyImpl.get(s,map,map1);
        }

        @Override
        public String postData(String url, Map<String, String> header, String data, Map<String, String> cookies) {
            return OkHttpManager.HttpProxyImpl.postData(url,header,data,cookies);
        }

        @Override
        public String postFrom(String s, Map<String, String> map, Map<String, String> map1) {
            return OkHttpManager.HttpProxyImpl.postFrom(s,map,map1);
        }

        @Override
        public String postFormJSON(String s, Map<String, String> map, Map<String, String> map1) {
            return OkHttpManager.HttpProxyImpl.postFormJSON(s,map,map1);
        }


        @Override
        public void setOnceCookie(Map<String, String> map) {
            OkHttpManager.HttpProxyImpl.setOnceCookie(map);
        }
    };

    /**
     * Sends each log level to the matching Flog method with the caller's tag, so library logs
     * follow the host's logging settings.
     */
    private ILog mLog = new ILog() {
        @Override
        public void v(String tag, String msg) {
            Flog.v(tag, msg);
        }

        @Override
        public void d(String tag, String msg) {
            Flog.d(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            Flog.i(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            Flog.w(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Flog.e(tag, msg);
        }
    };

    /**
     * Passed to takeOverAntiAddictRequest, and it also decides whether mAddictionProcesser is
     * registered for the "addiction" action. Because it is true, anti-addiction responses reach
     * sApi through setAntiAddictResponseIfTakeOver.
     */
    private static final boolean sTakeOverAntiAddictServer = true;

    /**
     * The order of steps matters. Properties are read before the factory init, the certification
     * data is set before sApi exists, sApi is created before the float location and listener
     * registration, and listeners are built before sApi.register* receives them.
     */
    @Override
    public void initSDK(Application application) {
        // Both helper singletons are obtained before anything else; the returned instances are not
        // kept.
        AuthnHelper.getInstance(application);
        UniAccountHelper.getInstance();
        sParams = GlobalData.getProperties();
        Flog.d("kwai", "initSDK");
        // Boolean.valueOf yields true only for the text "true", ignoring case. A missing
        // kwai_tourist_allow therefore means false, and kwai_debug and kwai_account_switch default
        // to "false" explicitly. kwai_app_id has no default and may be null.
        KwaiAPIFactory.init(GlobalData.getContext(), sParams.getProperty("kwai_app_id"), Boolean.valueOf(sParams.getProperty("kwai_tourist_allow")), Boolean.valueOf(sParams.getProperty("kwai_debug", "false")), Boolean.valueOf(sParams.getProperty("kwai_account_switch", "false")), mLog, new GlobalConfigListener() {
            @Override
            public boolean needFollowing() {
                return CommonConfigManager.needFollowing();
            }

            @Override
            public Collection<String> getTempScope() {
                return CommonConfig.getInstance().getScope();
            }

            @Override
            public String getGlobalId() {
                return DataUtil.getGlobalId();
            }

            @Override
            public String getAllInSDKVersion() {
                return DataUtil.getSDKVersion();
            }

            @Override
            public boolean isTestEnv() {
                return KwaiGameConstant.isUserTest;
            }

            @Override
            public String getDeviceId() {
                return DataUtil.getDeviceId();
            }

            @Override
            public void onStatistics(String key, Map<String, String> params) {
                SDKReport.report(key, params);
            }

            @Override
            public void onStatistics(String key, Map<String, String> params, StaticsRelation param) {
                // A null relation goes to the generic SDKReport. Login and pay relations go to
                // their dedicated Statics loggers, and any other relation value is not reported at
                // all.
                if (param == null) {
                    SDKReport.report(key, params);
                } else if (param.equals(StaticsRelation.RELATION_LOGIN)) {
                    Statics.logAllinLoginShowOrClickEvent(key, params);
                } else if (param.equals(StaticsRelation.RELATION_PAY)) {
                    Statics.logAllinPayEvent(key, params);
                }
            }

            @Override
            public void onGetAdultResult(int result) {
                // Maps the library's result to AllInServer.onQueryResult. 0 gives code 5001 with
                // status "0", 1 gives code 0 with status "2", and 2 gives code 0 with status "1".
                // Any other value produces no query result.
                switch (result) {
                    case 0:
                        AllInServer.getInstance().onQueryResult(5001, "{\"status\":\"0\"}");
                        break;
                    case 1:
                        AllInServer.getInstance().onQueryResult(0, "{\"status\":\"2\"}");
                        break;
                    case 2:
                        AllInServer.getInstance().onQueryResult(0, "{\"status\":\"1\"}");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public JSBridgeProxy getJsBridgeProxy() {
                return mJSBridgeProxy;
            }

            @Override
            public HttpProxy getHttpProxy() {
                return mHttpProxy;
            }

            @Override
            public Collection<String> getWechatPayBugOsVersion() {
                return CommonConfigManager.getWechatPayBugOsVersion();
            }

            @Override
            public PWFreeType[] getPWFreeOperators() {
                // Operators are tested in the fixed order CMCC, CUCC, CTCC, keyed by
                // String.valueOf(getValue()). For example, a config holding only the CMCC and CTCC
                // keys yields [CMCC, CTCC]. A null config yields an empty array, never null.
                JSONObject operator = CommonConfigManager.getCommunicationOperator();
                if (operator != null) {
                    List<PWFreeType> array = new ArrayList<>();
                    if (operator.has(String.valueOf(PWFreeType.CMCC.getValue()))) {
                        array.add(PWFreeType.CMCC);
                    }
                    if (operator.has(String.valueOf(PWFreeType.CUCC.getValue()))) {
                        array.add(PWFreeType.CUCC);
                    }
                    if (operator.has(String.valueOf(PWFreeType.CTCC.getValue()))) {
                        array.add(PWFreeType.CTCC);
                    }
                    PWFreeType[] result = new PWFreeType[array.size()];
                    return array.toArray(result);
                } else {
                    return new PWFreeType[0];
                }
            }

            private PWFreeParam toParams(JSONObject json) {
                // A null object gives null. A missing field becomes an empty string through
                // optString, not null.
                return json == null ? null : new PWFreeParam(json.optString("app_id"), json.optString("app_key"), json.optString("passport_app_id"));
            }

            @Override
            public Map<PWFreeType, PWFreeParam> getPWFreeParams() {
                // Unlike getPWFreeOperators, a missing config returns null rather than an empty
                // map. Each operator is parsed on its own: if its value is not a JSON object,
                // getJSONObject throws, the message is logged and only that operator is left out.
                JSONObject operator = CommonConfigManager.getCommunicationOperator();
                Map<PWFreeType, PWFreeParam> results = null;
                if (operator != null) {
                    results = new HashMap<>();
                    if (operator.has(String.valueOf(PWFreeType.CMCC.getValue()))) {
                        try {
                            JSONObject json = operator.getJSONObject(String.valueOf(PWFreeType.CMCC.getValue()));
                            PWFreeParam param = toParams(json);
                            results.put(PWFreeType.CMCC, param);
                        } catch (Exception ignored) {
                            Flog.e(TAG, ignored.getMessage() + "");
                        }
                    }
                    if (operator.has(String.valueOf(PWFreeType.CUCC.getValue()))) {
                        try {
                            JSONObject json = operator.getJSONObject(String.valueOf(PWFreeType.CUCC.getValue()));

                            PWFreeParam param = toParams(json);
                            results.put(PWFreeType.CUCC, param);
                        } catch (Exception ignored) {
                            Flog.e(TAG, ignored.getMessage() + "");
                        }

                    }
                    if (operator.has(String.valueOf(PWFreeType.CTCC.getValue()))) {
                        try {
                            JSONObject json = operator.getJSONObject(String.valueOf(PWFreeType.CTCC.getValue()));
                            PWFreeParam param = toParams(json);
                            results.put(PWFreeType.CTCC, param);
                        } catch (Exception ignored) {
                            Flog.e(TAG, ignored.getMessage() + "");
                        }
                    }
                }
                return results;
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Permission results are forwarded against the last activity tracked by
                // ActivityLifeCycleManager, not the activity that asked.
                Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
                AllInSDKClient.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }

            @Override
            public boolean isEnableCertActivity() {
                return ConfigTask.isCertActivityEnable();
            }
        });
        // On the first initSDK, sApi is still null here, so getVersion falls back to
        // KwaiAPIFactory.getVersion().
        CertificationGlobalData.init(GlobalData.getContext(), "kwai", getVersion());

        CertificationGlobalData.setAnonymousBindAccountListener(new AnonymousBindAccountListener() {
            @Override
            public void gotoBind(boolean fromBackgroundRequest, OnBindListener onBindListener) {
                // The bind view opens only over a live foreground activity. Otherwise this code
                // never calls onBindListener.
                Activity activity = AppForegroundStatusTracker.getInstance().getCurrentForegroundActivity();
                if (activity != null && !activity.isFinishing()) {
                    KwaiBindView.bind(activity, null, fromBackgroundRequest, onBindListener);
                }
            }
        });

        // Created once. A later initSDK reuses the instance but builds and registers a fresh set
        // of listeners.
        if (sApi == null) {
            sApi = KwaiAPIFactory.createKwaiAPI();
        }
        // Must follow the sApi creation, because the location is applied through
        // sApi.setFloatViewInitLocation.
        updateFloatViewInitLocation();
        Flog.d("kwai-version", sApi.getSdkVersion());
        // Every outcome first unregisters mWxHandler. This pairs with the register calls in login,
        // loginV2 and both switchLogin methods.
        sLoginListener = new ILoginListener() {
            @Override
            public void onSuccess(GameToken gameToken) {
                WxManager.getManager().unRegister(mWxHandler);
                Flog.v(TAG, " loginResult " + gameToken.getGameId() +
                        " tourist " + gameToken.isTourist() +
                        " isRefresh:" + gameToken.isLoginByRefreshToken());

                Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
                if (NoneUtil.isValidActivity(activity) && !isClose) {
                    KwaiSDK.showFloatView(activity);
                }
                // Result code 1 is set before the token is handed to checkUserInfo. The false flag
                // here marks a normal login, and onSwitchAccount passes true.
                gameToken.setResultCode(1);
                gameToken.isLoginByRefreshToken();
                AllInServer.getInstance().checkUserInfo(CHANNEL, gameToken, false);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                WxManager.getManager().unRegister(mWxHandler);
                Flog.v(TAG, " onFail " + errorCode + " " + errorMsg);
                // Both the code and the message are translated through ErrorCodeUtils before
                // AllInServer sees them.
                AllInServer.getInstance().onLoginFail(ErrorCodeUtils.toAllInErrorCode(errorCode), ErrorCodeUtils.toAllInMsg(errorCode, errorMsg));
            }

            @Override
            public void onSwitchAccount(GameToken gameToken) {
                WxManager.getManager().unRegister(mWxHandler);
                Flog.v(TAG, " onSwitchAccount ");
                gameToken.setResultCode(1);
                AllInServer.getInstance().checkUserInfo(CHANNEL, gameToken, true);
                // Each account switch is also reported under allin_sdk_switchaccount with result
                // "1".
                Map<String, String> param = new HashMap<>();
                param.put("result", "1");
                SDKReport.report("allin_sdk_switchaccount", param);
            }
        };

        // Delegates to the instance methods below; onBindFail additionally rewrites two library
        // error codes.
        sBindListener = new IBindListener() {
            @Override
            public void onSuccess() {
                Flog.v(TAG, " onBindAccount success");
                KwaiSDK.this.onBindSuccess();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Flog.v(TAG, " onBindAccount onFail:" + errorCode + "/" + errorMsg);
                KwaiSDK.this.onBindFail(errorCode, ErrorCodeUtils.toAllInMsg(errorCode, errorMsg));
            }
        };

        // pay() stores the current PayModel in this listener's model field before each sApi.pay
        // call.
        sPayListener = new KwaiPay.PayListener();

        // Forwards to the delegate set through registerAntiAddictDelegate. Until one is
        // registered, isGaming reports false and the other callbacks do nothing.
        sGameAntiAddictListener = new GameAntiAddictListener() {
            @Override
            public boolean isGaming() {
                return mAllinAddictedStatusListener != null ? mAllinAddictedStatusListener.isGaming() : false;
            }

            @Override
            public void onForceLogout() {
                if (mAllinAddictedStatusListener != null) {
                    mAllinAddictedStatusListener.forceLogout();
                }
            }

            @Override
            public void onAddictInfoUpdate(AddictionInfo info) {
                if (mAllinAddictedStatusListener != null) {
                    mAllinAddictedStatusListener.didAddictInfoUpdate(info);
                }
            }

            @Override
            public void syncAntiAddict() {
                KwaiSDK.this.syncAntiAddictStatus();
            }
        };

        sCertificationCallback = new CertificationCallback() {
            @Override
            public void onCertificationSuccess() {
                Flog.v(TAG, " realNameRegister onCertificationSuccess");
                // Success is reported with code 0. Failures keep the library's code and get only a
                // translated message.
                AllInServer.getInstance().onRealNameResult(0, "success");
            }

            @Override
            public void onCertificationFailure(int errorCode, String errorMsg) {
                Flog.v(TAG, " realNameRegister  error,i : " + errorCode + " errorMsg:" + errorMsg + " " + this);
                AllInServer.getInstance().onRealNameResult(errorCode, ErrorCodeUtils.toAllInMsg(errorCode, errorMsg));
            }
        };

        // Each outcome, whether success, failure or cancel, clears the registered Wx entry and
        // unregisters mWxHandler, ending the bridge that cash() set up.
        sCashListener = new ICashListener() {
            @Override
            public void onWithdrawSuccess(String channelTradeNo) {
                Flog.d("cash", "cash success");
                AllInServer.getInstance().onCashSuccess(channelTradeNo);
                CommonManager.registerWxEntry(null);
                WxManager.getManager().unRegister(mWxHandler);
            }

            @Override
            public void onWithdrawFailure(int errorCode, String errorMsg) {
                Flog.d("cash", "cash fail:" + errorCode + " " + errorMsg);
                AllInServer.getInstance().onCashFail(errorCode, errorMsg);
                CommonManager.registerWxEntry(null);
                WxManager.getManager().unRegister(mWxHandler);
            }

            @Override
            public void onWithdrawCancel(String channelTradeNo) {
                Flog.d("cash", "cash cancel:" + channelTradeNo);
                AllInServer.getInstance().onCashCancel(channelTradeNo);
                CommonManager.registerWxEntry(null);
                WxManager.getManager().unRegister(mWxHandler);
            }
        };

        // All six listeners are assigned above, so none is registered as null on this path.
        sApi.registerLoginListener(sLoginListener);
        sApi.registerBindListener(sBindListener);
        sApi.registerPayListener(sPayListener);
        sApi.registerGameAntiAddictListener(sGameAntiAddictListener);
        sApi.takeOverAntiAddictRequest(sTakeOverAntiAddictServer);
        if (sTakeOverAntiAddictServer) {
            // Anti-addiction actions named "addiction" are parsed by mAddictionProcesser and
            // pushed into sApi.
            ActionTask.registerActionProcess("addiction", mAddictionProcesser);
        }
        sApi.registerCashListener(sCashListener);

        GlobalData.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onResume(Activity activity) {
                // The float view follows the activity lifecycle: it is shown on resume and hidden
                // on pause. Activities whose class name is com.kwai.opensdk.sdk.LoadingActivity
                // are skipped, and nothing happens once closeFloat has run.
                if (!"com.kwai.opensdk.sdk.LoadingActivity".equals(activity.getClass().getName()) && !isClose) {
                    KwaiSDK.showFloatView(activity);
                }
            }

            @Override
            public void onPause(Activity activity) {
                if (!"com.kwai.opensdk.sdk.LoadingActivity".equals(activity.getClass().getName()) && !isClose) {
                    KwaiSDK.hideFloatView(activity);
                }
            }
        });

        AllInFeedBackClient.setAllInFeedBackListener(new AllInFeedBackListener() {
            @Override
            public void onNewReplyChange(final boolean hasNew) {
                // The red-icon update is posted through ThreadUtil.executeUI, so sApi touches the
                // float view only from that runnable.
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        sApi.setFloatViewRedIconStatus(hasNew);
                    }
                });
            }
        });
        // A failure here is logged and swallowed, so the rest of initSDK still runs.
        try {
            KwaiOpenSocialAPI.getInstance().init(application, sParams.getProperty("kwai_app_id"));
        } catch (Exception e) {
            e.printStackTrace();
            Flog.e(TAG, "KwaiOpenSocialAPI:fail");
        }

        KwaiAPIFactory.registerWebViewClientProxy(new IWebViewClientProxy() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // URLs with this prefix are opened by an external app, using request code 100010,
                // and only when the webview's context is an Activity. The method returns true
                // either way, so the webview never loads the URL itself.
                if (url.startsWith("weixin://wap/pay?")) {
                    if (webview.getContext() instanceof Activity) {
                        Activity activity = (Activity) webview.getContext();
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 100010);
                    }
                    return true;
                } else if (url.startsWith("alipay")) {
                    Activity activity = (Activity) webview.getContext();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Payment setup is deferred to this call rather than done in initSDK.
     */
    @Override
    public void onInit() {
        AllInPay.getInstance().init();
    }

    /**
     * Always returns false and never calls the listener.
     */
    @ForCheck(current = "call_channel_exit", expect = "call_channel_exit", function = "exitApp",
            model = "退出")
    @Override
    public boolean onExit(AllInExitListener listener) {
        return false;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    /**
     * Maps the generic login type to a library login type. WEIXIN and QQ map only when sApi
     * supports them; otherwise, and for any unlisted type, the result is null, which is still
     * passed to sApi. APP is downgraded to H5 when isKwaiAppSupportAPI() is false; for example,
     * CHANNEL without the app installed gives H5.
     */
    private static KwaiLoginType userType2KwaiLogin(UserType.Login type) {
        KwaiLoginType t = null;
        if (type == UserType.Login.VISITOR) {  //游客登录
            t = KwaiLoginType.VISITOR;
        } else if (type == UserType.Login.STAND_ALONE) {  //单机登录
            t = KwaiLoginType.STAND_ALONE;
        } else if (type == UserType.Login.PHONE) {  //手机登录
            t = KwaiLoginType.H5;
        } else if (type == UserType.Login.CHANNEL) {  //快手APP授权登录
            t = KwaiLoginType.APP;
        } else if (type == UserType.Login.WEIXIN && sApi.isSupportAPI(KwaiLoginType.WEIXIN)) {
            t = KwaiLoginType.WEIXIN;
        } else if (type == UserType.Login.QQ && sApi.isSupportAPI(KwaiLoginType.QQ)) {
            t = KwaiLoginType.QQ;
        }
        if (t == KwaiLoginType.APP && !sApi.isKwaiAppSupportAPI()) { //如果没有安装快手app则选用H5登录
            t = KwaiLoginType.H5;
        }
        return t;
    }

    /**
     * Static so that it can be registered and unregistered by identity across calls. The Wx entry
     * is looked up again on every callback, and the cash listener clears it with
     * registerWxEntry(null), after which these callbacks do nothing.
     */
    private static IWXHandler mWxHandler = new IWXHandler() {
        @Override
        public void onActivityCreate(Activity activity) {
            if (CommonManager.getWxEntry() != null) {
                CommonManager.getWxEntry().onActivityCreate(activity);
            }
        }

        @Override
        public void onReq(Activity activity, Object req) {
            if (CommonManager.getWxEntry() != null) {
                CommonManager.getWxEntry().onReq(activity, req);
            }
        }

        @Override
        public void onResp(Activity activity, Object baseResp) {
            if (CommonManager.getWxEntry() != null) {
                CommonManager.getWxEntry().onResp(activity, baseResp);
            }
        }
    };

    /**
     * Assigned in initSDK and kept static so that pay() can reach sPayListener.model and
     * realNameRegister can reach sCertificationCallback.
     */
    private static ILoginListener sLoginListener;
    private static IBindListener sBindListener;
    private static KwaiPay.PayListener sPayListener;
    private static GameAntiAddictListener sGameAntiAddictListener;
    private static CertificationCallback sCertificationCallback;
    private static ICashListener sCashListener;


    /**
     * The last activity is tried first and the main activity second. If neither is valid, login
     * fails with code 1005 and mWxHandler is not registered.
     */
    @ForCheck(current = "call_channel_login", expect = "login_success", function = "login_with_ui",
            model = "登录", next = "parse_result")
    public static void login() {
        Activity lastActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (!NoneUtil.isValidActivity(lastActivity)) {
            lastActivity = GlobalData.getMainActivity();
        }
        if (!NoneUtil.isValidActivity(lastActivity)) {
            Flog.v(TAG, " login cancel , lastActivity is null" + lastActivity);
            AllInServer.getInstance().onLoginFail(1005, "activity is null");
        } else {
            Flog.v(TAG, " show loginActivity");
            WxManager.getManager().register(mWxHandler);
            //region KwaiSDK.login
            sApi.login(lastActivity);
            //endregion
        }

    }

    /**
     * The work runs through AsyncTask.execute, the serial background executor, so this method
     * returns, and logs "logoff end", before sApi.logoff and onLoginOut run.
     */
    @ForCheck(current = "call_channel_logoff", expect = "logoff_success", function = "logoff",
            model = "登出", next = "logoff_success")
    public static void logoff() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Flog.d(TAG, "login off 调用");
                //region KwaiSDK.logoff
                sApi.logoff();
                //endregion
                AllInServer.getInstance().onLoginOut();
            }
        });

        Flog.v(TAG, " logoff end");
    }

    /**
     * Exceptions from the library are logged under the "float" tag and never reach the caller;
     * hideFloatView does the same.
     */
    public static void showFloatView(Activity activity) {
        Flog.d(TAG, "kwai call showFloat");
        try {
            sApi.showFloatView(activity);
        } catch (Exception e) {
            Flog.d("float", e.getMessage());
        }
    }

    public static void hideFloatView(Activity activity) {
        Flog.d(TAG, "kwai call hideFloat");
        try {
            sApi.hideFloatView(activity);
        } catch (Exception e) {
            Flog.d("float", e.getMessage());
        }
    }

    /**
     * The activity is checked twice: once before parsing and again before calling sApi. Either
     * check can fail with code 1005.
     */
    @ForCheck(current = "call_channel_pay", expect = "pay_finish", function = "pay",
            model = "支付", next = "pay_finish")
    public static void pay(PayModel payModel) {
        Flog.d("PAY", "快手SDK支付开始");
        if (ActivityLifeCycleManager.getInstance().getLastActivity() == null) {
            AllInServer.getInstance().onPayFail(1005, "activity error");
            return;
        }
        PayParams params = new PayParams();
        PayOrder order = new PayOrder();


        try {
            // payModel.getData() must be a JSON object with string fields biz_content,
            // merchant_id, timestamp, sign, version and format. Any missing field throws a
            // JSONException, and the payment fails with code 3013 and the raw data in the message.
            JSONObject jsonObject = new JSONObject(payModel.getData());
            order.mBizContent = jsonObject.getString("biz_content");
            order.mMerchantId = jsonObject.getString("merchant_id");
            order.mTimestamp = Long.valueOf(jsonObject.getString("timestamp"));
            order.mSign = jsonObject.getString("sign");
            order.mVersion = jsonObject.getString("version");
            order.mFormat = jsonObject.getString("format");
            params.mOrder = order;
        } catch (JSONException e) {
            Flog.logException(e);
            AllInServer.getInstance().onPayFail(3013, "orderInfo:" + payModel.getData());
            return;
        }
        Flog.d("PAY", "快手SDK支付参数正常");
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (NoneUtil.isValidActivity(activity)) {
            // The model is stored before the call so that the shared listener reports the result
            // against this order. It is overwritten by the next pay().
            sPayListener.model = payModel;
            //region KwaiSDK.pay
            sApi.pay(ActivityLifeCycleManager.getInstance().getLastActivity(), params);
            //endregion
        } else {
            Flog.d("PAY", "Activity 异常" + activity);
            AllInServer.getInstance().onPayFail(1005, "activity error");
        }
    }

    /**
     * Uses a plain null/isFinishing check rather than NoneUtil. The mapped type may be null when
     * userType2KwaiLogin finds no match.
     */
    @ForCheck(current = "call_channel_login", expect = "login_success", function = "login_with_type",
            model = "登录", next = "parse_result")
    public static void loginV2(UserType.Login type) {
        KwaiLoginType t = userType2KwaiLogin(type);
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null || activity.isFinishing()) {
            AllInServer.getInstance().onLoginFail(1005, "activity is null");
        } else {
            WxManager.getManager().register(mWxHandler);
            //region KwaiSDK.loginV2
            sApi.login(activity, t);
            //endregion
        }
    }

    /**
     * Reports whether the library supports the APP login type.
     */
    public static boolean isSupportAPI() {
        /**
         * 是否安装了快手应用
         */
        return sApi.isSupportAPI(KwaiLoginType.APP);
    }

    /**
     * The flag is set before hiding, so lifecycle callbacks stop showing the view even when no
     * valid activity exists right now.
     */
    public static void closeFloat() {
        isClose = true;
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (NoneUtil.isValidActivity(activity)) {
            KwaiSDK.hideFloatView(activity);
        }
    }

    /**
     * With no valid activity this does nothing and reports no result.
     */
    public static void bind() {
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (NoneUtil.isValidActivity(activity)) {
            sApi.bind(activity);
        }
    }

    /**
     * Uses its own mapping with no WEIXIN or QQ case, so those types reach sApi.bind as null. A
     * missing API reports 1002 and an invalid activity reports 1005, both through onLoginFail.
     */
    public static void bind(UserType.Login type) {
        Flog.d(TAG, "call bind:" + type);
        if (sApi != null) {
            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (NoneUtil.isValidActivity(activity)) {
                KwaiLoginType t = null;
                if (type == UserType.Login.VISITOR) {  //游客登录
                    t = KwaiLoginType.VISITOR;
                } else if (type == UserType.Login.PHONE) {  //手机登录
                    t = KwaiLoginType.H5;
                } else if (type == UserType.Login.CHANNEL) {  //快手APP授权登录
                    t = KwaiLoginType.APP;
                } else if (type == UserType.Login.STAND_ALONE) {  //单机登录
                    t = KwaiLoginType.STAND_ALONE;
                }
                if (t == KwaiLoginType.APP && !sApi.isKwaiAppSupportAPI()) { //如果没有安装快手app则选用H5登录
                    t = KwaiLoginType.H5;
                }
                sApi.bind(activity, t);
            } else {
                AllInServer.getInstance().onLoginFail(1005, "activity is error");
            }
        } else {
            AllInServer.getInstance().onLoginFail(1002, " kwai api init failt");
        }
    }

    /**
     * Negative amounts are clamped to 0; for example, -5 is sent as 0. The app-id callback removes
     * itself after its first call. If sApi is null, nothing is registered and no cash result is
     * ever reported.
     */
    @ForCheck(current = "call_channel_cash", expect = {"cash_success", "cash_cancel"},
            function = "cash", model = "提现",
            next = {"cash_success", "cash_cancel"})
    public static void cash(Activity activity, final String accountKey, final int money) {
        if (sApi != null) {
            WxManager.getManager().register(mWxHandler);
            Flog.d("cash", "call_cash:" + accountKey + "  " + money);
            int v = money;
            if (money < 0) {
                v = 0;
            }
            final int finalMoney = v;

            CashGlobalData.registerWxAppID(new OnWxAppIdRequest() {
                @Override
                public void onWxAppIdRequest(String appId) {
                    WxManager.getManager().setAppId(appId);
                    Flog.d("cash", "get wx app_id:" + appId);
                    CashGlobalData.registerWxAppID(null);
                }
            });

            sApi.cash(activity, accountKey, finalMoney);
        }
    }

    @ForCheck(current = "call_channel_cash_show", expect = {"cash_success", "cash_cancel"},
            function = "show_cash_list", model = "提现",
            next = {"cash_success", "cash_cancel"})
    public static void showCashList(Activity activity, String accountKey) {
        // Unlike cash, this does not register mWxHandler, and it does nothing when sApi is null.
        if (sApi != null) {
            Flog.d("cash", "call showCashList");
            sApi.showCashList(activity, accountKey);
        }
    }

    /**
     * Returns silently when there is no game id or no activity; only the certification callback
     * ever reports a result.
     */
    public static void realNameRegister() {
        if (TextUtils.isEmpty(AllInSDKClient.getGameId())) {
            return;
        }

        Activity lastActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (!NoneUtil.isValidActivity(lastActivity)) {
            lastActivity = GlobalData.getMainActivity();
        }
        if (lastActivity == null) {
            return;
        }
        if (!NoneUtil.isValidActivity(lastActivity)) {
            Flog.v(TAG, " realNameRegister cancel , lastActivity is null" + lastActivity.getClass().getName());
        } else {
            sApi.startUserCertification(lastActivity, sCertificationCallback);
        }

    }

    @Override
    public String getVersion() {
        // Before initSDK the Kwai API can't be created yet; its version needs no instance.
        if (sApi == null) {
            return KwaiAPIFactory.getVersion();
        }
        return sApi.getSdkVersion();
    }

    /**
     * Both failure branches report the same code, 2011, and the same message.
     */
    public static void switchLogin() {
        Flog.d(TAG, "call sdk switch");
        if (sApi != null) {
            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (NoneUtil.isValidActivity(activity)) {
                WxManager.getManager().register(mWxHandler);
                sApi.switchLogin(activity);
            } else {
                AllInServer.getInstance().onLoginFail(2011, "activity is error");
            }
        } else {
            AllInServer.getInstance().onLoginFail(2011, "activity is error");
        }
    }

    public static void showUserCenter(Activity activity) {
        Flog.d(TAG, "call sdk switch");
        // Requires a non-empty game id. Without one, the failure goes through onLoginFail with
        // code 2004.
        if (sApi != null && NoneUtil.isValidString(AllInSDKClient.getGameId())) {
            if (NoneUtil.isValidActivity(activity)) {
                sApi.showUserCenter(activity);
            } else {
                AllInServer.getInstance().onLoginFail(1005, "activity is error");
            }
        } else {
            AllInServer.getInstance().onLoginFail(2004, "not login");
        }

    }

    /**
     * Failures use the same codes as bind(type): 1002 when there is no API, 1005 when there is no
     * valid activity.
     */
    public static void refreshToken() {
        Flog.d(TAG, "call refresh token");
        if (sApi != null) {

            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (NoneUtil.isValidActivity(activity)) {
                sApi.refreshToken(activity);
            } else {
                AllInServer.getInstance().onLoginFail(1005, "activity is error");
            }

        } else {
            AllInServer.getInstance().onLoginFail(1002, " kwai api init failt");
        }
    }

    /**
     * The type goes through the same mapping as loginV2, so unsupported WEIXIN or QQ values reach
     * sApi.switchLogin as null.
     */
    public static void switchLogin(UserType.Login type) {
        Flog.d(TAG, "call switch account " + type);
        if (sApi != null) {
            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (NoneUtil.isValidActivity(activity)) {
                KwaiLoginType t = userType2KwaiLogin(type);
                WxManager.getManager().register(mWxHandler);
                sApi.switchLogin(activity, t);
            } else {
                AllInServer.getInstance().onLoginFail(1005, "activity is error");
            }
        } else {
            AllInServer.getInstance().onLoginFail(1002, " kwai api init failt");
        }
    }

    private void updateFloatViewInitLocation() {
        if (sParams == null) {
            return;
        }
        // The value defaults to "0" and is trimmed before parsing; for example, " 2 " selects the
        // first enum constant whose getLocation() is 2. If no constant matches,
        // setFloatViewInitLocation is not called, and non-numeric text is only logged.
        String location = sParams.getProperty("kwai_float_view_location", "0");
        int locationValue;
        try {
            locationValue = Integer.valueOf(location.trim());
            FloatViewInitLocation[] locations = FloatViewInitLocation.values();
            if (locations != null && locations.length > 0) {
                for (FloatViewInitLocation temp : locations) {
                    if (temp.getLocation() == locationValue) {
                        sApi.setFloatViewInitLocation(temp);
                        return;
                    }
                }
            }
        } catch (NumberFormatException e) {
            Flog.e(TAG, " NumberFormatException location value is " + location + "  please set right value");
        }
    }

    /**
     * The answer arrives through the GlobalConfigListener's onGetAdultResult.
     */
    public static void queryAntiAddiction() {
        sApi.queryAdult();
    }

    @Override
    public void enableCustomUI(boolean enable) {
        if (sApi != null) {
            sApi.enableCustomUI(enable);
        }
    }

    /**
     * Starts only the first ActionTask found in dispatch order. Tasks of other types are skipped,
     * and later ActionTasks are left to their own schedule.
     */
    @Override
    public void syncAntiAddictStatus() {
        List<TaskDespatchManager.Task> tasks = TaskDespatchManager.getTasks();
        if (tasks != null && tasks.size() > 0) {
            Iterator<TaskDespatchManager.Task> iterator = tasks.iterator();
            // Start the first action task immediately
            while (iterator.hasNext()) {
                TaskDespatchManager.Task task = iterator.next();
                if (task instanceof ActionTask) {
                    ((ActionTask) task).onImmediateStart();
                    return;
                }
            }

        }
    }


    /**
     * Set through registerAntiAddictDelegate and read by sGameAntiAddictListener. It may stay
     * null.
     */
    private AllInAntiAddictDelegate mAllinAddictedStatusListener;

    @Override
    public void registerAntiAddictDelegate(AllInAntiAddictDelegate delegate) {
        mAllinAddictedStatusListener = delegate;
    }

    /**
     * Returns false unconditionally.
     */
    @Override
    public boolean needHostingAddictionByAllIn() {
        return false;
    }


    /**
     * Turns an "addiction" action payload (its toString() must be JSON) into an AddictionInfo and
     * hands it to sApi. Missing fields fall back to opt* defaults. remind_way.type is applied only
     * when present and non-zero; for example, {"status":1,"remind_way":{"type":0}} leaves the
     * remind way unset. A missing remind_way object is skipped silently, and any other parse error
     * is logged.
     */
    private ActionTask.ActionProcesser mAddictionProcesser = new ActionTask.ActionProcesser() {
        @Override
        public void process(Object o) {
            if (o != null) {
                try {
                    JSONObject object = new JSONObject(o.toString());
                    AddictionInfo info = new AddictionInfo();
                    info.setCanClose(object.optBoolean("canClose"));
                    info.setMessage(object.optString("message"));
                    info.setStatus(object.optInt("status"));
                    info.setAnonymous(object.optBoolean("anonymous"));
                    info.setRemindStatus(object.optInt("remind_status"));
                    info.setGameTimeLeft(object.optInt("gameTimeLeft"));
                    try {
                        int type = object.getJSONObject("remind_way").optInt("type");
                        if (type != 0) {
                            info.setRemindWay(type);
                        }
                    } catch (Exception e) {

                    }
                    sApi.setAntiAddictResponseIfTakeOver(info);
                } catch (Exception e) {
                    Flog.e("KwaiSDK", e.getMessage() + "  value " + o);
                }
            }
        }

        @Override
        public void onNoConfig() {

        }

        @Override
        public void onFailed() {

        }
    };

    private void onBindSuccess() {
        AllInServer.getInstance().onBindSuccess();
    }

    /**
     * The library code 1014 becomes 2007 ("cancel by user") and 1013 becomes 1000. Every other
     * code passes through with the already translated message.
     */
    private void onBindFail(int code, String msg) {
        if (code == 1014) {
            AllInServer.getInstance().onBindFail(2007, "cancel by user");
        } else if (code == 1013) {
            AllInServer.getInstance().onBindFail(1000, "net work error");
        } else {
            AllInServer.getInstance().onBindFail(code, msg);
        }
    }
}
