package com.kwai.common.internal.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.utils.FilePicker;

import java.util.Map;

/**
 * The WebView of the SDK's own pages (KwaiWebViewActivity). The page's navigations are offered to
 * an OverrideUrlCallback first, which may take them over (a login redirect, a pay page); the
 * page's title goes to a TitleBarHandler.
 */
public class AllInDefaultWebView extends FrameLayout {

  /**
   * Sees each navigation of the page first; true takes it over, so the WebView does not load it.
   */
  public interface OverrideUrlCallback {
    boolean loadUrl(String url);
  }

  public interface TitleBarHandler {
    void handleSetTitleText(String title);
  }

  private WebView mWebView;
  private OverrideUrlCallback mOverrideUrlCallback;
  private TitleBarHandler mTitleBarHandler;

  public AllInDefaultWebView(Context context) {
    super(context);
    init(context);
  }

  public AllInDefaultWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public AllInDefaultWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void init(final Context context) {
    mWebView = new WebView(context);
    addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    WebSettings settings = mWebView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setAllowFileAccess(false);
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mOverrideUrlCallback != null && mOverrideUrlCallback.loadUrl(url)) {
          return true;
        }
        // Only web pages load here; another scheme is an app link the page cannot show.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A redirect to the login result is seen here too, since some pages set location
        // without a navigation the client is asked about.
        if (mOverrideUrlCallback != null && url != null && !url.startsWith("http")) {
          if (mOverrideUrlCallback.loadUrl(url)) {
            view.stopLoading();
          }
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mTitleBarHandler != null) {
          mTitleBarHandler.handleSetTitleText(view.getTitle());
        }
      }
    });
    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mTitleBarHandler != null) {
          mTitleBarHandler.handleSetTitleText(title);
        }
      }

      @Override
      public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
          FileChooserParams fileChooserParams) {
        if (context instanceof Activity) {
          return FilePicker.ins().pick((Activity) context, filePathCallback, fileChooserParams);
        }
        return false;
      }
    });
  }

  public void setOverrideUrlCallback(OverrideUrlCallback callback) {
    mOverrideUrlCallback = callback;
  }

  public void setTitleBarHandler(TitleBarHandler handler) {
    mTitleBarHandler = handler;
  }

  public WebView getWebView() {
    return mWebView;
  }

  /**
   * Loads the page; a URL the callback takes over is not loaded.
   */
  public void loadUrl(String url) {
    if (mWebView == null || url == null) {
      return;
    }
    if (mOverrideUrlCallback != null && !url.startsWith("http") && mOverrideUrlCallback.loadUrl(url)) {
      return;
    }
    mWebView.loadUrl(url);
  }

  public void loadUrl(String url, Map<String, String> headers) {
    if (mWebView == null || url == null) {
      return;
    }
    if (headers == null || headers.isEmpty()) {
      loadUrl(url);
    } else {
      mWebView.loadUrl(url, headers);
    }
  }

  /**
   * Back goes back in the page's history; with none it is left to the channel's JS bridge proxy
   * when there is one, and otherwise closes the page as canceled.
   */
  public void onBackPressed() {
    if (mWebView != null && mWebView.canGoBack()) {
      mWebView.goBack();
      return;
    }
    Context context = getContext();
    if (!(context instanceof Activity)) {
      return;
    }
    Activity activity = (Activity) context;
    if (CommonConfigManager.getJSBridgeProxy() != null) {
      CommonConfigManager.getJSBridgeProxy().onBackPressed(mWebView, activity);
    } else {
      activity.setResult(Activity.RESULT_CANCELED);
      activity.finish();
    }
  }

  public void onDestroy() {
    if (mWebView != null) {
      mWebView.stopLoading();
      ViewGroup parent = (ViewGroup) mWebView.getParent();
      if (parent != null) {
        parent.removeView(mWebView);
      }
      mWebView.destroy();
      mWebView = null;
    }
  }
}
