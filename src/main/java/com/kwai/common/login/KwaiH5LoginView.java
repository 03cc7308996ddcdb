/*
 * Builds a white frame holding a full-size WebView and a top-end close button, then processParams
 * resolves the URL, stores any session cookies and starts loading, all from the constructor. Both
 * WebViewClient hooks send navigations to handleUrl, which ends the page only for URLs under the
 * login redirect. cancel, reached from the close button or from back with no history left, ends it
 * as canceled. Both paths share the mFinished flag, so whichever runs first sets the result and
 * the other does nothing.
 */
package com.kwai.common.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.common.Constant;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginRequest;

/**
 * The in-app web authorization page. It loads the authorize URL (given as "extra_url", or built
 * from an H5LoginRequest bundle) with the login session cookie ("extra_cookie"), and when the page
 * redirects to the app's login redirect URI it finishes with RESULT_OK and the redirect URL as the
 * "result" extra, which H5LoginResponse reads, and hands the URL to the router callback of
 * VIEW_H5_LOGIN. Closing it finishes with RESULT_CANCELED.
 */
public class KwaiH5LoginView extends FrameView {
    private static final String TAG = "KwaiH5LoginView";

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_COOKIE = "extra_cookie";
    public static final String EXTRA_REQUEST_CODE = "extra_request_code";
    public static final String EXTRA_IS_AUTHORIZATION_H5_PAGE = "extra_is_authorization_h5_page";

    private final FrameLayout mView;
    private final WebView mWebView;
    private String mUrl;
    private String mRedirectUrl;
    /**
     * Set by the first of handleUrl or cancel to end the page; it keeps a redirect seen by both
     * WebViewClient hooks from setting the result, finishing or calling the router twice.
     */
    private boolean mFinished;

    public KwaiH5LoginView(Activity activity, Bundle params) {
        super(activity, params);
        mView = new FrameLayout(activity);
        mView.setBackgroundColor(Color.WHITE);
        mWebView = new WebView(activity);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                // Navigations that never reach shouldOverrideUrlLoading, such as the one started
                // by loadUrl, are caught here; the load is stopped and handleUrl ends the page.
                if (isRedirect(url)) {
                    view.stopLoading();
                    handleUrl(url);
                    return;
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        mView.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(activity);
        close.setText("\u00D7");
        close.setTextSize(24);
        close.setTextColor(Color.DKGRAY);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        mView.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // A null bundle becomes an empty one, so every extra reads as absent and the authorize URL
        // is built from the fallback values.
        processParams(params == null ? new Bundle() : params);
    }

    @Override
    public void processParams(Bundle params) {
        mRedirectUrl = Constant.getLoginRedirectUrl(getActivity());
        mUrl = params.getString(EXTRA_URL);
        // Without extra_url the authorize URL is built from the H5LoginRequest keys, with the
        // response type falling back to code.
        if (TextUtils.isEmpty(mUrl)) {
            String type = params.getString(H5LoginRequest.KEY_TYPE);
            mUrl = Constant.getWebLoginUrl(CommonConfigManager.getAppId(),
                    TextUtils.isEmpty(type) ? "code" : type,
                    params.getString(H5LoginRequest.KEY_STATE),
                    params.getString(H5LoginRequest.KEY_SCOPE),
                    getActivity());
        }
        if (params.containsKey(EXTRA_REQUEST_CODE)) {
            setRequest(params.getInt(EXTRA_REQUEST_CODE));
        }
        String cookie = params.getString(EXTRA_COOKIE);
        if (!TextUtils.isEmpty(cookie)) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Each semicolon-separated pair is set on the authorize URL before loadUrl, so the
            // first request carries it; for example "a=1; b=2" sets "a=1" and "b=2", and blank
            // pieces are skipped.
            for (String item : cookie.split(";")) {
                if (!TextUtils.isEmpty(item.trim())) {
                    cookieManager.setCookie(mUrl, item.trim());
                }
            }
        }
        Log.d(TAG, "load " + mUrl);
        mWebView.loadUrl(mUrl);
    }

    /** The URL the page was opened with. */
    public String getUrl() {
        return mUrl;
    }

    public WebView getWebView() {
        return mWebView;
    }

    private boolean isRedirect(String url) {
        // A prefix match, so a redirect carrying query parameters such as a code still counts;
        // with no redirect URI configured no URL counts.
        return url != null && mRedirectUrl != null && url.startsWith(mRedirectUrl);
    }

    /**
     * The redirect to the app ends the page with the redirect URL as result; other URLs load in the
     * page itself.
     */
    private boolean handleUrl(String url) {
        if (!isRedirect(url)) {
            return false;
        }
        if (!mFinished) {
            mFinished = true;
            Uri uri = Uri.parse(url);
            // Only whether a code parameter is present is logged, never its value.
            Log.d(TAG, "authorized, code " + (TextUtils.isEmpty(uri.getQueryParameter("code")) ? "missing" : "given"));
            Intent data = new Intent();
            data.putExtra("result", url);
            setResult(RESULT_OK, data);
            finish();
            // A caller that opened this page through the router gets the redirect URL too.
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_H5_LOGIN).callback(url);
        }
        return true;
    }

    private void cancel() {
        // Does nothing once handleUrl has finished the page, so a late close tap cannot overwrite
        // RESULT_OK.
        if (!mFinished) {
            mFinished = true;
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and cancels only when none is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            cancel();
        }
    }

    @Override
    public View getView() {
        return mView;
    }
}
