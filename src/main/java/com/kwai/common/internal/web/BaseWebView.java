/*
 * Builds the game's web page from its intent, wires the WebView to the game, and keeps a registry
 * of open pages by client id. The constructor runs init: it reads the extras, lets the subclass
 * process them and inflate and find its views, then sets up the WebView with the game's JS bridges
 * and callbacks, and registers the page. Page events flow from the WebView clients to the
 * WebViewToGameManager found under the same id and to the subclass's progress and title hooks.
 * Navigations pass the JS bridge proxy first and the subclass second. onDestroy undoes the
 * registration and the keyboard watch and frees the WebView.
 */
package com.kwai.common.internal.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.web.model.AllInWebViewOrientation;
import com.kwai.common.utils.FilePicker;
import com.kwai.common.utils.ResUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A web page the game opens through AllInWebViewClient, with its own chrome (title, tool bar,
 * progress) given by the subclass's layout. It reads the page from the intent ("webview_url") and
 * is registered under the game client id ("game_webview_id") until onDestroy, so the game can
 * call into it. The game's JS bridges are added to the page as window.KwaiGame&lt;name&gt;.
 */
public abstract class BaseWebView extends FrameLayout {
  private static final String TAG = "BaseWebView";

  public static final String EXTRA_URL = "webview_url";
  public static final String EXTRA_GAME_WEBVIEW_ID = "game_webview_id";

  /**
   * Open pages by game client id. A second page under the same id replaces the first in this map.
   */
  private static final Map<Integer, BaseWebView> sWebViews = new HashMap<>();

  protected final Activity activity;
  /**
   * Stays 0 when the intent does not give one.
   */
  protected int gameWebViewId;
  protected String originUrl = "";
  /**
   * Starts from the activity's configuration, follows setWebViewOrientation at once, and follows
   * onConfigurationChanged when the change arrives.
   */
  protected int activityOrientation = Configuration.ORIENTATION_PORTRAIT;
  protected WebViewJsBridgeProxyManager webViewJsBridgeProxyManager = new WebViewJsBridgeProxyManager();
  /**
   * The last keyboard state reported, so that each open or close is reported just once.
   */
  private boolean mKeyBoardOpened;
  private boolean mDestroyed;
  private ViewTreeObserver.OnGlobalLayoutListener mKeyBoardListener;

  public BaseWebView(Activity context, AttributeSet paramAttributeSet, Intent intent) {
    super(context, paramAttributeSet);
    activity = context;
    init(context, intent);
  }

  public BaseWebView(Activity context, AttributeSet paramAttributeSet, int paramInt, Intent intent) {
    super(context, paramAttributeSet, paramInt);
    activity = context;
    init(context, intent);
  }

  public BaseWebView(Activity context, Intent intent) {
    super(context);
    activity = context;
    init(context, intent);
  }

  /**
   * The web view registered under the game client id, or null when none is open.
   */
  public static BaseWebView getBaseWebView(int gameClientId) {
    synchronized (sWebViews) {
      return sWebViews.get(gameClientId);
    }
  }

  /**
   * Runs from the constructor, so the subclass methods called here run before the subclass's own
   * field initializers and must not rely on those fields. The order is extras, processIntent,
   * inflate, initView, WebView setup, registration, keyboard watch and then the first load.
   */
  private void init(Activity context, Intent intent) {
    Bundle bundle = intent == null ? null : intent.getExtras();
    if (bundle != null) {
      originUrl = bundle.getString(EXTRA_URL, "");
      gameWebViewId = bundle.getInt(EXTRA_GAME_WEBVIEW_ID, 0);
    }
    activityOrientation = context.getResources().getConfiguration().orientation;
    processIntent(bundle);
    // A layout that cannot be found (0) is skipped without error.
    int layout = ResUtil.getLayout(context, getLayoutName());
    if (layout != 0) {
      LayoutInflater.from(context).inflate(layout, this, true);
    }
    initView(context);
    setUpWebView(getWebView());
    // Registered before the first load, so getBaseWebView finds the page from the start of
    // loading.
    synchronized (sWebViews) {
      sWebViews.put(gameWebViewId, this);
    }
    watchKeyBoard();
    if (!TextUtils.isEmpty(originUrl)) {
      loadUrl();
    }
  }

  @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
  private void setUpWebView(WebView webView) {
    if (webView == null) {
      return;
    }
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setAllowFileAccess(false);
    // Bridges come from the game manager registered under the same id; without one the page gets
    // none. They are added before the first load because the WebView exposes added objects only to
    // pages loaded afterwards.
    WebViewToGameManager manager = WebViewToGameManager.getGameManager(gameWebViewId);
    if (manager != null) {
      for (Map.Entry<String, AllInWebViewListener> entry : manager.getBridgeMap().entrySet()) {
        JavaScriptDefaultInterface bridge = new JavaScriptDefaultInterface(originUrl, gameWebViewId,
            entry.getKey(), entry.getValue());
        webView.addJavascriptInterface(bridge, bridge.getBridgeName());
      }
    }
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The proxy manager sees each navigation first; only what it does not take is offered to
        // the subclass.
        if (webViewJsBridgeProxyManager.iFrameJSParser(BaseWebView.this, originUrl, url)) {
          return true;
        }
        return shouldOverrideUrl(url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        WebViewToGameManager manager = WebViewToGameManager.getGameManager(gameWebViewId);
        if (manager != null) {
          manager.getMyListener().didStartLoad();
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        onLoadPageFinish();
      }
    });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // A value of 100 means loading is done and hides the bar; 40, say, shows the bar at 40.
        if (newProgress >= 100) {
          hideProgressBar();
        } else {
          showProgressBar(newProgress);
        }
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        setTitle(title);
      }

      @Override
      public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
          FileChooserParams fileChooserParams) {
        return FilePicker.ins().pick(activity, filePathCallback, fileChooserParams);
      }
    });
    // Hands the proxy the WebView and the subclass's title bar listener before any page loads.
    webViewJsBridgeProxyManager.onPageLoaded(webView, getTitleBarListener());
  }

  /**
   * Reports the soft keyboard opening and closing, from how much of the view the window shows.
   */
  private void watchKeyBoard() {
    mKeyBoardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int height = getRootView().getHeight();
        // The keyboard counts as open when more than a quarter of the root view lies below the
        // visible frame. With a height of 2000 and a visible bottom of 1400, 600 > 500 means open.
        // A height of 0, before layout, always reads as closed.
        boolean opened = height > 0 && height - visible.bottom > height / 4;
        if (opened != mKeyBoardOpened) {
          mKeyBoardOpened = opened;
          onKeyBoardStatusChange(opened);
        }
      }
    };
    getViewTreeObserver().addOnGlobalLayoutListener(mKeyBoardListener);
  }

  /**
   * The layout (by name) holding the page's chrome and its WebView.
   */
  protected abstract String getLayoutName();

  /**
   * Called before the layout is inflated, with null when the intent has no extras.
   */
  protected abstract void processIntent(Bundle bundle);

  /**
   * Called after inflation; getWebView must return the page's WebView from then on, since the
   * setup that follows skips a null one.
   */
  protected abstract void initView(Context context);

  /**
   * Loads originUrl.
   */
  protected abstract void loadUrl();

  public abstract void setTitle(String title);

  /**
   * true keeps the WebView from loading the URL.
   */
  public abstract boolean shouldOverrideUrl(String url);

  public abstract void onBackPressed();

  /**
   * True clears every cookie in the app's WebView cookie store on destroy, not just this page's,
   * since CookieManager is shared by the whole process.
   */
  public abstract boolean canCleanCookie();

  public abstract WebView getWebView();

  protected abstract void showProgressBar(int progress);

  protected abstract void hideProgressBar();

  /**
   * Closes the page: removes the view, or finishes the activity holding it.
   */
  public abstract void removeSelfOrFinish();

  public abstract WebViewJsBridgeProxyManager.TitleBarListener getTitleBarListener();

  public abstract void updateToolBarStatus(boolean show);

  /**
   * Loads another page in this web view.
   */
  public void loadUrl(String url) {
    if (TextUtils.isEmpty(url) || getWebView() == null) {
      return;
    }
    // The proxy manager sees the URL first, as it does with navigations from the page.
    if (!webViewJsBridgeProxyManager.iFrameJSParser(this, originUrl, url)) {
      getWebView().loadUrl(url);
    }
  }

  /**
   * Calls the page's JS function with the params as its one argument; the callback gets what the
   * function returns.
   */
  public void evaluateJavascript(String functionName, JSONObject params, ValueCallback<String> callback) {
    WebView webView = getWebView();
    // With no WebView or no function name the callback still gets an answer: "FAIL".
    if (webView == null || TextUtils.isEmpty(functionName)) {
      if (callback != null) {
        callback.onReceiveValue("FAIL");
      }
      return;
    }
    // For example, "onPay" with {"id":1} runs onPay({"id":1}); null params call the function with
    // no argument.
    String script = functionName + "(" + (params == null ? "" : params.toString()) + ")";
    webView.evaluateJavascript(script, callback);
  }

  /**
   * Tells the game's listener that the page finished; with no manager under the id, nothing is
   * reported.
   */
  public void onLoadPageFinish() {
    WebViewToGameManager manager = WebViewToGameManager.getGameManager(gameWebViewId);
    if (manager != null) {
      manager.getMyListener().didFinishLoad();
    }
  }

  public void onKeyBoardStatusChange(boolean opened) {
    Flog.v(TAG, "keyboard " + (opened ? "opened" : "closed"));
  }

  /**
   * Turns the activity holding the page to the orientation asked; Auto leaves it as it is.
   */
  public void setWebViewOrientation(AllInWebViewOrientation orientation) {
    if (orientation == null || activity == null) {
      return;
    }
    switch (orientation) {
      case Portrait:
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Set at once, before the configuration change arrives; onConfigurationChanged then
        // records the actual value.
        activityOrientation = Configuration.ORIENTATION_PORTRAIT;
        break;
      case Landscape:
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activityOrientation = Configuration.ORIENTATION_LANDSCAPE;
        break;
      default:
        break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    activityOrientation = newConfig.orientation;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Both the file picker and the JS bridge proxy receive every result.
    FilePicker.ins().onActivityResult(requestCode, resultCode, data);
    webViewJsBridgeProxyManager.onActivityResult(getWebView(), activity, requestCode, resultCode, data);
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    FilePicker.ins().onRequestPermissionsResult(requestCode, permissions, grantResults);
    webViewJsBridgeProxyManager.onRequestPermissionsResult(getWebView(), activity, requestCode,
        permissions, grantResults);
  }

  /**
   * Unregisters the page and frees its WebView; cookies go too when canCleanCookie says so.
   */
  public void onDestroy() {
    // Later calls return here, so destroying twice does no harm.
    if (mDestroyed) {
      return;
    }
    mDestroyed = true;
    if (mKeyBoardListener != null) {
      getViewTreeObserver().removeOnGlobalLayoutListener(mKeyBoardListener);
      mKeyBoardListener = null;
    }
    synchronized (sWebViews) {
      // Only its own entry is removed, so a newer page registered under the same id stays.
      if (sWebViews.get(gameWebViewId) == this) {
        sWebViews.remove(gameWebViewId);
      }
    }
    webViewJsBridgeProxyManager.onDestory(originUrl);
    WebView webView = getWebView();
    if (webView != null) {
      if (canCleanCookie()) {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
      }
      webView.stopLoading();
      // Detached from its parent before destroy, since a WebView should not be destroyed while
      // still in the view tree.
      if (webView.getParent() instanceof android.view.ViewGroup) {
        ((android.view.ViewGroup) webView.getParent()).removeView(webView);
      }
      webView.destroy();
    }
  }
}
