package com.kwai.common.internal.config;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;

/**
 * The channel SDK's part of the web pages the SDK shows: it parses their JS bridge calls and
 * follows the page's lifecycle.
 */
public interface JSBridgeProxy {

    void onDestory(String url);

    void syncCookie(String url);

    void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed(WebView webView, Activity activity);

    void onPageLoaded(WebView webView, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener);

    /**
     * Handles one bridge call of the page; false when it is not one of the channel's.
     */
    boolean jsParser(BaseWebView webView, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener, Activity activity, String format, String jsMethod);
}
