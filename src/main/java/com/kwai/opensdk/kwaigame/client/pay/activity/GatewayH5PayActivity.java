/*
 * Runs an H5 payment in a WebView for one of two providers, chosen by the "provider" extra:
 * "wechat" takes the WeChat path, and any other value takes the Alipay path. onCreate reads the
 * intent extras and configures the WebView. startPay then installs a single WebViewClient whose
 * URL hook dispatches by provider, and loads that provider's page. URLs that start with the prepay
 * response's referer are stored in result_ali or result_wchat, and the overridden finish turns
 * those fields into the activity result. onActivityResult for request code 100010 closes the
 * activity, with a one-second delay for WeChat.
 */
package com.kwai.opensdk.kwaigame.client.pay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.web.IWebViewClientProxy;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayPrepayResponse;
import com.kwai.common.internal.view.LoadingView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GatewayH5PayActivity extends Activity {
    /**
     * Set in onCreate and set to null in onDestroy, so code that runs late checks it for null.
     */
    private WebView mWebView;
    /**
     * Deserialized from the "prepay_response" extra; mReferer marks return URLs and
     * mProviderConfig carries the provider payload.
     */
    private GatewayPayPrepayResponse mPrepayResponse;

    /**
     * startAlipay resets this to ""; once it is non-empty, finish reports SUCCESS with this URL.
     */
    private String result_ali;
    /**
     * startWechatPay resets this to ""; once it is non-empty, finish reports UNKNOWN with this
     * URL.
     */
    private String result_wchat;
    private String mProvider;
    /**
     * Starts false, and both dialog buttons write false, so the dialog branch is taken for every
     * error.
     */
    private boolean mIsAllowSSL;
    /**
     * Stamped after the first load starts; onActivityResult subtracts the elapsed time from ten
     * seconds.
     */
    private long mCreateTime;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view are looked up by name, so "gateway_pay_h5" and "web_view" must exist in
        // the host resources.
        setContentView(ResourceManager.findLayoutByName(this, "gateway_pay_h5"));
        mWebView = (WebView) ResourceManager.findViewByName(this, "web_view");
        initH5Pay();
    }

    private void initH5Pay() {
        // A missing extra or a wrong extra type (ClassCastException) lands in the catch below.
        try {
            final Intent intent = getIntent();
            mProvider = intent.getStringExtra("provider");
            mPrepayResponse = (GatewayPayPrepayResponse) intent.getSerializableExtra("prepay_response");
            initWebViewSettings();
            startPay();
        } catch (Exception e) {
            // The overridden finish calls setResult again, so this is replaced by code 1 (wechat)
            // or code 3 (others).
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void initWebViewSettings() {
        final WebSettings settings = mWebView.getSettings();
        // Needed on the WeChat path for listed OS versions, where navigation is done by an inline
        // script.
        settings.setJavaScriptEnabled(true); //支持js
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);//支持缩放
        settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

    }

    private void startPay() {
        // One client serves both providers; mProvider is read on every callback, not when the
        // client is built.
        WebViewClient wvcWechat = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if ("wechat".equals(mProvider)) {
                    return wechatShouldOverrideUrlLoading(webView, url);
                } else {
                    return aliPayShouldOverrideUrlLoading(webView, url);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                try {
                    // If the dialog cannot be shown, the load is cancelled rather than left
                    // waiting on the handler.
                    showSslCheckDialog(view.getContext(), handler);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.cancel();
                }
            }
        };


        if (TextUtils.equals(mProvider, "wechat")) {
            startWechatPay(wvcWechat);
        } else {
            startAlipay(wvcWechat);
        }
        // Not reached as a failure signal: both start methods catch their own errors.
        mCreateTime = System.currentTimeMillis();
    }

    private void showSslCheckDialog(Context context, final SslErrorHandler handler) {
        // Each SSL error in this activity instance asks the user; an acceptance applies to that
        // error only.
        if (mIsAllowSSL) {
            handler.proceed();
        } else {
            AlertDialog.Builder alentdialog = new AlertDialog.Builder(context);
            alentdialog.setTitle(ResourceManager.getString(context, "kwai_opensdk_ssl_error_tip_tile"));
            alentdialog.setMessage(ResourceManager.getString(context, "kwai_opensdk_ssl_error_tip_content"));
            alentdialog.setPositiveButton(ResourceManager.getString(context, "kwai_opensdk_ssl_error_positive_text"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mIsAllowSSL = false;
                            handler.proceed();
                        }
                    });
            alentdialog.setNegativeButton(ResourceManager.getString(context, "kwai_opensdk_ssl_error_negative_text"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mIsAllowSSL = false;
                            handler.cancel();
                        }
                    });
            alentdialog.show();
        }

    }

    /**
     * Returns true in every branch except the listed-OS one, where false lets the WebView load the
     * URL itself; exceptions are swallowed and also return true.
     */
    private boolean wechatShouldOverrideUrlLoading(WebView webView, String url) {
        try {
            IWebViewClientProxy proxy = CommonConfigManager.getWebViewClientProxy();
            if (proxy != null && proxy.shouldOverrideUrlLoading(webView, url)) {
                return true;
            }
            // A matching return URL is only recorded; it is not loaded, and the activity stays
            // open until onActivityResult or the user closes it.
            if (url.startsWith(mPrepayResponse.mReferer)) {
                Log.d("pay_", "call result wechat:");
                result_wchat = url;
            } else if (isKitKat()) {
                return false;
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception ignored) {
        }
        return true;
    }


    private void startWechatPay(final WebViewClient wvcWechat) {
        try {
            result_wchat = "";
            mWebView.setWebViewClient(wvcWechat);
            // mProviderConfig must be JSON with "mweb_url"; a missing key throws, and the catch
            // cancels and finishes.
            final JSONObject jsonObject = new JSONObject(mPrepayResponse.mProviderConfig);
            String mwebUrl = jsonObject.getString("mweb_url");
            Log.d("pay", "wx:" + Build.VERSION.RELEASE);
            // On listed OS versions the page gets the referer as its base URL instead of an
            // explicit Referer header, and a script then redirects to mweb_url.
            if (isKitKat()) {
                String data = "<script>window.location.href=\"" + mwebUrl + "\";</script>";
                mWebView.loadDataWithBaseURL(mPrepayResponse.mReferer, data, "text/html", "utf-8", null);
            } else {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", mPrepayResponse.mReferer);
                mWebView.loadUrl(mwebUrl, extraHeaders);
            }
        } catch (Throwable e) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Always returns true, so URLs that do not start with "http" are neither loaded nor handed on;
     * a referer match is recorded and closes the activity at once.
     */
    private boolean aliPayShouldOverrideUrlLoading(WebView webView, final String url) {
        try {
            IWebViewClientProxy proxy = CommonConfigManager.getWebViewClientProxy();
            if (proxy == null || !proxy.shouldOverrideUrlLoading(webView, url)) {
                if (url.startsWith(mPrepayResponse.mReferer)) {
                    Log.d("pay", "call result ali");
                    result_ali = url;
                    finish();
                } else if (url.startsWith("http")) {
                    webView.loadUrl(url);
                }
            }
        } catch (Exception ignored) {
        }

        return true;
    }

    private void startAlipay(final WebViewClient wvcAlipay) {
        try {
            result_ali = "";
            mWebView.setWebViewClient(wvcAlipay);
            // The raw mProviderConfig string is sent as the UTF-8 POST body; on failure the error
            // is ignored and the page stays blank.
            mWebView.postUrl("https://openapi.alipay.com/gateway.do?charset=utf-8",
                    mPrepayResponse.mProviderConfig.getBytes("UTF-8"));
        } catch (Throwable ignored) {
        }
    }

    private boolean isKitKat() {
        // An empty set gives false; entries must equal Build.VERSION.RELEASE exactly, so an entry
        // "4.4" matches release "4.4" but not "4.4.2".
        Set<String> supportList = CommonConfigManager.getWechatPayBugOsVersionBack();
        if (supportList.size() > 0) {
            for (String osversion : supportList) {
                if (!TextUtils.isEmpty(osversion) && osversion.equals(Build.VERSION.RELEASE)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void finish() {
        Flog.d("pay_", "finish:" + mProvider);
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(result_ali)) {
            intent.setAction("SUCCESS");
            intent.putExtra("RESULT", result_ali);
            setResult(1, intent);
        } else if (!TextUtils.isEmpty(result_wchat)) {
            intent.setAction("UNKNOWN");
            intent.putExtra("RESULT", result_wchat);
            setResult(1, intent);
        } else {
            if ("wechat".equals(mProvider)) {
                intent.setAction("UNKNOWN");
                intent.putExtra("RESULT", result_wchat);
                setResult(1, intent);
            } else {
                Flog.d("pay_", "cancel");
                intent.setAction("CANCEL");
                setResult(3, intent);
            }
        }
        super.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            try {
                // The view is detached from its parent before it is destroyed; an
                // IllegalArgumentException is ignored, and the field is nulled either way.
                if (mWebView.getParent() != null) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.loadUrl("about:blank");
                mWebView.freeMemory();
                mWebView.destroy();
            } catch (IllegalArgumentException ignored) {
            }
            mWebView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100010) {
            // leave = 10000 minus elapsed milliseconds: 4000 ms after start gives 6000, and it
            // turns negative after ten seconds; it is only logged.
            long leave = 10 * 1000 - (System.currentTimeMillis() - mCreateTime);
            // toUri(0) turns the returned intent into a string for the log, and "cancel" stands in
            // when no data came back.
            String str = data != null ? data.toUri(0) : "cancel";
            Flog.d("pay_onActivityResult:", str + leave);
            if ("wechat".equals(mProvider)) {
                // For WeChat, the WebView is hidden behind a loading view and the activity waits
                // 1000 ms before finishing; finish then reports UNKNOWN.
                mLoadingView = LoadingView.show(this, false);
                if (mWebView != null) {
                    mWebView.setAlpha(0);
                }
                mLoadingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Flog.d("pay_finish:", "wait WeChat notify delay 1s ");
                        GatewayH5PayActivity.this.finish();
                    }
                }, 1000);
            } else {
                finish();
            }
        }
    }
}
