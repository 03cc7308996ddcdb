/*
 * Supplies the SDK plugin that sets up the shared environment. initSDK stores the application
 * context, registers the foreground tracker for activity lifecycle callbacks, and installs a
 * GlobalConfigListener through which common code reads configuration, device ids, the HTTP and JS
 * bridge proxies, carrier settings and reporting hooks. Both proxies are instance fields handed
 * out by that listener: the HTTP proxy forwards each call to OkHttpManager.HttpProxyImpl, and the
 * JS bridge proxy forwards web view events to a WebViewJsBridgeProxyManager owned by this object.
 * The channel is fixed, the version comes from DataUtil, onInit does nothing, and addiction
 * hosting and exit handling both return false.
 */
package com.kwai.common.mock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInExitListener;
import com.kwai.common.AllInServer;
import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.GlobalConfigListener;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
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
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.report.model.StaticsRelation;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KwaiMockSDK implements ISdk {
    public static final String CHANNEL = "ks";

    /**
     * A single manager serves every call made through mJSBridgeProxy for the life of this object.
     */
    private WebViewJsBridgeProxyManager mWebViewJsBridgeProxyManager = new WebViewJsBridgeProxyManager();

    @Override
    public void initSDK(Application application) {
        KwaiGameSDK.setApplicationContext(application);
        /**
         * 统一app状态
         */
        application.registerActivityLifecycleCallbacks(AppForegroundStatusTracker.getInstance());
        // The listener's methods read their sources when they are called, so the scope, ids,
        // carrier data and test flag reflect current values rather than those at init.
        CommonConfigManager.setGlobalConfigListener(new GlobalConfigListener() {
            @Override
            public Collection<String> getTempScope() {
                return CommonConfig.getInstance().getScope();
            }

            @Override
            public String getDeviceId() {
                return DataUtil.getDeviceId();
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
            public HttpProxy getHttpProxy() {
                // mHttpProxy and mJSBridgeProxy are declared below this method, but as field
                // initialisers they are set when the object is constructed, before initSDK can
                // run.
                return mHttpProxy;
            }

            @Override
            public JSBridgeProxy getJsBridgeProxy() {
                return mJSBridgeProxy;
            }

            @Override
            public PWFreeType[] getPWFreeOperators() {
                // Builds the carrier list from the keys of the communication-operator config,
                // always in the order CMCC, CUCC, CTCC. For example, a config with only the CTCC
                // and CMCC keys yields [CMCC, CTCC], and no config yields an empty array.
                PWFreeType[] results;
                JSONObject jsonObject = CommonConfigManager.getCommunicationOperator();
                if (jsonObject != null) {
                    List typeList = new ArrayList<>();
                    if (jsonObject.has(String.valueOf(PWFreeType.CMCC.getValue()))) {
                        typeList.add(PWFreeType.CMCC);
                    }
                    if (jsonObject.has(String.valueOf(PWFreeType.CUCC.getValue()))) {
                        typeList.add(PWFreeType.CUCC);
                    }
                    if (jsonObject.has(String.valueOf(PWFreeType.CTCC.getValue()))) {
                        typeList.add(PWFreeType.CTCC);
                    }
                    // The raw list only ever receives PWFreeType values, so the cast of the
                    // toArray result holds.
                    results = (PWFreeType[]) typeList.toArray(new PWFreeType[typeList.size()]);
                } else {
                    results = new PWFreeType[0];
                }
                return results;
            }

            @Override
            public boolean isEnableCertActivity() {
                return ConfigTask.isCertActivityEnable();
            }

            @Override
            public boolean isTestEnv() {
                // Test mode follows the static KwaiGameConstant.isUserTest flag, read on each
                // call.
                return KwaiGameConstant.isUserTest;
            }

            @Override
            public void onGetAdultResult(int result) {
                // Maps the adult query result to an AllInServer reply. Result 2 replies with code
                // 0 and status "1", result 1 with code 0 and status "2", and result 0 with code
                // 5001 and status "0"; any other value sends no reply.
                switch (result) {
                    case 2:
                        AllInServer.getInstance().onQueryResult(0, "{\"status\":\"1\"}");
                        break;
                    case 1:
                        AllInServer.getInstance().onQueryResult(0, "{\"status\":\"2\"}");
                        break;
                    case 0:
                        AllInServer.getInstance().onQueryResult(5001, "{\"status\":\"0\"}");
                        break;
                }
            }

            @Override
            public boolean needFollowing() {
                return false;
            }

            @Override
            public void onStatistics(String event, Map<String, String> params) {
                SDKReport.report(event, params);
            }

            @Override
            public void onStatistics(String event, Map<String, String> params, StaticsRelation relation) {
                // Events without a relation go to the general report, login and pay relations go
                // to their own Statics loggers, and any other relation is dropped.
                if (relation == null) {
                    SDKReport.report(event, params);
                    return;
                }
                if (relation.equals(StaticsRelation.RELATION_LOGIN)) {
                    Statics.logAllinLoginShowOrClickEvent(event, params);
                    return;
                }
                if (relation.equals(StaticsRelation.RELATION_PAY)) {
                    Statics.logAllinPayEvent(event, params);
                }
            }

            @Override
            public Collection<String> getWechatPayBugOsVersion() {
                return CommonConfigManager.getWechatPayBugOsVersion();
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Forwards to AllInSDKClient using the last tracked activity, since no activity is
                // passed in.
                AllInSDKClient.onRequestPermissionsResult(ActivityLifeCycleManager.getInstance().getLastActivity(), requestCode, permissions, grantResults);
            }

            @Override
            public Map<PWFreeType, PWFreeParam> getPWFreeParams() {
                // Unlike getPWFreeOperators, a missing config returns null instead of an empty
                // result, so callers must handle both shapes.
                Map<PWFreeType, PWFreeParam> resultMap;
                JSONObject jsonObject = CommonConfigManager.getCommunicationOperator();
                if (jsonObject != null) {
                    resultMap = new HashMap<>();
                    if (jsonObject.has(String.valueOf(PWFreeType.CMCC.getValue()))) {
                        // Each carrier is parsed separately: a key whose value is not a JSON
                        // object is logged and skipped, and the other carriers still make it into
                        // the map.
                        try {
                            JSONObject object = jsonObject.getJSONObject(String.valueOf(PWFreeType.CMCC.getValue()));
                            resultMap.put(PWFreeType.CMCC, toParams(object));
                        } catch (Exception e) {
                            Flog.e("KwaiMockSDK", String.valueOf(e.getMessage()));
                        }
                    }
                    if (jsonObject.has(String.valueOf(PWFreeType.CUCC.getValue()))) {
                        try {
                            JSONObject object = jsonObject.getJSONObject(String.valueOf(PWFreeType.CUCC.getValue()));
                            resultMap.put(PWFreeType.CUCC, toParams(object));
                        } catch (Exception e) {
                            Flog.e("KwaiMockSDK", String.valueOf(e.getMessage()));
                        }
                    }
                    if (jsonObject.has(String.valueOf(PWFreeType.CTCC.getValue()))) {
                        try {
                            JSONObject object = jsonObject.getJSONObject(String.valueOf(PWFreeType.CTCC.getValue()));
                            resultMap.put(PWFreeType.CTCC, toParams(object));
                        } catch (Exception e) {
                            Flog.e("KwaiMockSDK", String.valueOf(e.getMessage()));
                        }
                    }
                } else {
                    resultMap = null;
                }
                return resultMap;
            }

            // Missing app_id, app_key or passport_app_id fields fall back to optString's default,
            // and a null object gives a null entry.
            private PWFreeParam toParams(JSONObject object) {
                if (object != null) {
                    return new PWFreeParam(object.optString("app_id"),
                            object.optString("app_key"),
                            object.optString("passport_app_id"));
                }
                return null;
            }
        });
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getVersion() {
        return DataUtil.getSDKVersion();
    }

    @Override
    public void onInit() {
    }

    @Override
    public boolean needHostingAddictionByAllIn() {
        return false;
    }

    @Override
    public boolean onExit(AllInExitListener listener) {
        return false;
    }

    /**
     * Stores the latest title-bar listener from the host, taken from either jsParser or
     * onPageLoaded, and routes web view callbacks to the shared manager.
     */
    private JSBridgeProxy mJSBridgeProxy = new JSBridgeProxy() {

        private WebViewJsBridgeProxyManager.TitleBarListener mOpensdkListener;

        @Override
        public boolean jsParser(BaseWebView webView, WebViewJsBridgeProxyManager.TitleBarListener sdkListener, Activity activity, String iOwner, String param) {
            mOpensdkListener = sdkListener;
            return mWebViewJsBridgeProxyManager.iFrameJSParser(webView, iOwner, param);
        }

        @Override
        public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data) {
            mWebViewJsBridgeProxyManager.onActivityResult(webView, activity, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(WebView mWebView, Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            mWebViewJsBridgeProxyManager.onRequestPermissionsResult(mWebView, activity, requestCode, permissions, grantResults);
        }

        @Override
        public void onBackPressed(WebView webView, Activity activity) {
            mWebViewJsBridgeProxyManager.onBackPress(webView, activity);
        }

        @Override
        public void onPageLoaded(WebView webView, WebViewJsBridgeProxyManager.TitleBarListener listener) {
            mOpensdkListener = listener;
            // The manager receives mTitleBarListener, not the listener passed in. Its title-bar
            // calls therefore go to whichever host listener was stored last, and they are dropped
            // while none is stored.
            mWebViewJsBridgeProxyManager.onPageLoaded(webView, mTitleBarListener);
        }

        @Override
        public void onDestory(String string) {
            mWebViewJsBridgeProxyManager.onDestory(string);
        }

        @Override
        public void syncCookie(String string) {
            mWebViewJsBridgeProxyManager.syncCookie(string, true);
        }

        // Reads mOpensdkListener at call time instead of capturing it, so a later jsParser or
        // onPageLoaded call redirects updates that are already wired up.
        private WebViewJsBridgeProxyManager.TitleBarListener mTitleBarListener = new WebViewJsBridgeProxyManager.TitleBarListener() {

            @Override
            public void setRightBtnText(String name, View.OnClickListener ouClickListener) {
                if (mOpensdkListener != null) {
                    mOpensdkListener.setRightBtnText(name, ouClickListener);
                }
            }

            @Override
            public void setRightRedDotVisible(boolean b) {
                if (mOpensdkListener != null) {
                    mOpensdkListener.setRightRedDotVisible(b);
                }
            }
        };
    };


    /**
     * Keeps no state: each call goes straight to the same-named static method of
     * OkHttpManager.HttpProxyImpl and returns its result unchanged.
     */
    private HttpProxy mHttpProxy = new HttpProxy() {
        @Override
        public String get(String url, Map<String, String> header, Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.get(url, header, params);
        }

        @Override
        public String postData(String url, Map<String, String> headers, String data, Map<String, String> cookie) {
            return OkHttpManager.HttpProxyImpl.postData(url, headers, data, cookie);
        }

        @Override
        public String postFormJSON(String url, Map<String, String> header, Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.postFormJSON(url, header, params);
        }

        @Override
        public String postFrom(String url, Map<String, String> header, Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.postFrom(url, header, params);
        }

        @Override
        public void setOnceCookie(Map<String, String> cookie) {
            OkHttpManager.HttpProxyImpl.setOnceCookie(cookie);
        }
    };

}
