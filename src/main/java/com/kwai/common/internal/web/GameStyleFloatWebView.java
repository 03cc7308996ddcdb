package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.kwai.common.utils.ResUtil;

/**
 * The game's web page as a floating window laid over the game's own activity: the page, its
 * progress and a close button. Closing removes the window and ends the page; the activity stays.
 */
public class GameStyleFloatWebView extends BaseWebView {

    private WebView webView;
    private ProgressBar progressBar;
    private View closeBtn;
    private boolean hideProgress;

    public GameStyleFloatWebView(Activity context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected String getLayoutName() {
        return "allin_game_float_webview";
    }

    @Override
    protected void processIntent(Bundle bundle) {
        if (bundle != null) {
            hideProgress = bundle.getBoolean("hide_progress");
        }
    }

    @Override
    protected void initView(Context context) {
        webView = findViewById(ResUtil.getId(context, "webview"));
        progressBar = findViewById(ResUtil.getId(context, "progressBar"));
        closeBtn = findViewById(ResUtil.getId(context, "close_btn"));
        progressBar.setVisibility(hideProgress ? View.GONE : View.VISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSelfOrFinish();
            }
        });
    }

    @Override
    protected void loadUrl() {
        if (!webViewJsBridgeProxyManager.iFrameJSParser(this, originUrl, originUrl)) {
            webView.loadUrl(originUrl);
        }
    }

    @Override
    public void setTitle(String title) {
        // a floating window has no title bar
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            removeSelfOrFinish();
        }
    }

    @Override
    public boolean canCleanCookie() {
        return false;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void showProgressBar(int progress) {
        if (!hideProgress) {
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Removes the window from the game's activity and ends the page.
     */
    @Override
    public void removeSelfOrFinish() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDestroy();
    }

    @Override
    public WebViewJsBridgeProxyManager.TitleBarListener getTitleBarListener() {
        // no title bar: the page's title-bar calls are ignored
        return new WebViewJsBridgeProxyManager.TitleBarListener() {
            @Override
            public void setRightRedDotVisible(boolean visible) {
            }

            @Override
            public void setRightBtnText(String btnText, View.OnClickListener btnClickListener) {
            }
        };
    }

    @Override
    public void updateToolBarStatus(boolean show) {
        // a floating window has no tool bar
    }
}
