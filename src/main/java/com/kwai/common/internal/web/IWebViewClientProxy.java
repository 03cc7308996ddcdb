package com.kwai.common.internal.web;

import android.webkit.WebView;

/**
 * Lets the channel SDK take over URLs the SDK's web pages open (such as a pay app's scheme).
 */
public interface IWebViewClientProxy {

    /**
     * True when the proxy handled the URL and the page must not load it.
     */
    boolean shouldOverrideUrlLoading(WebView webView, String url);
}
