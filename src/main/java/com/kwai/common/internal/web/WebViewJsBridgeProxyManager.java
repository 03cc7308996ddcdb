package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's JS bridge of its web pages. A page calls the bridge by navigating (usually in a hidden
 * iframe) to a URL of the form
 * <pre>kwaigame://bridge/&lt;method&gt;?data=&lt;json&gt;&amp;callback=&lt;js function&gt;</pre>
 * The answer, when the method has one, is passed to the callback function as a JSON object.
 * Methods: setTitle, close, setRightBtn, setRightRedDot, getDeviceInfo, requestPermission and
 * openPage (whose result comes back through onActivityResult).
 */
public class WebViewJsBridgeProxyManager {
  private static final String TAG = "WebViewJsBridge";

  public static final String BRIDGE_SCHEME = "kwaigame";
  public static final String BRIDGE_HOST = "bridge";

  /**
   * The page's title bar, where a page can put its own right button and red dot.
   */
  public interface TitleBarListener {
    void setRightBtnText(String btnText, View.OnClickListener listener);

    void setRightRedDotVisible(boolean isVisible);
  }

  private static int sNextRequestCode = 30000;

  private TitleBarListener mTitleBarListener;
  /**
   * JS callbacks waiting for an activity or permission result, by request code.
   */
  private final Map<Integer, PendingCall> mPending = new HashMap<>();

  private static class PendingCall {
    final WebView webView;
    final String callback;
    final String url;

    PendingCall(WebView webView, String callback, String url) {
      this.webView = webView;
      this.callback = callback;
      this.url = url;
    }
  }

  private static synchronized int nextRequestCode() {
    return sNextRequestCode++;
  }

  public static boolean isBridgeUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    Uri uri = Uri.parse(url);
    return BRIDGE_SCHEME.equalsIgnoreCase(uri.getScheme()) && BRIDGE_HOST.equalsIgnoreCase(uri.getHost());
  }

  /**
   * Handles one bridge call. iOwner is the page the web view was opened with and param the bridge
   * URL; false when param is no bridge call, so the caller loads it as a page. A call made while
   * the web view shows a page of another origin than iOwner's is taken and left unanswered.
   */
  public boolean iFrameJSParser(BaseWebView webView, String iOwner, String param) {
    if (webView == null || !isBridgeUrl(param)) {
      return false;
    }
    if (!isOwnerOrigin(webView.getWebView() == null ? null : webView.getWebView().getUrl(), iOwner)) {
      return true;
    }
    Uri uri = Uri.parse(param);
    String method = uri.getLastPathSegment();
    String callback = uri.getQueryParameter("callback");
    JSONObject data = new JSONObject();
    String dataStr = uri.getQueryParameter("data");
    if (!TextUtils.isEmpty(dataStr)) {
      try {
        data = new JSONObject(dataStr);
      } catch (Exception e) {
        Flog.e(TAG, "bad bridge data " + dataStr);
      }
    }
    return dispatch(webView, iOwner, method, data, callback);
  }

  /**
   * Whether the page shown has the owner's scheme, host and port; with no page shown yet the call
   * comes from the SDK's own loadUrl.
   */
  private static boolean isOwnerOrigin(String page, String owner) {
    if (TextUtils.isEmpty(page)) {
      return true;
    }
    Uri shown = Uri.parse(page);
    Uri origin = Uri.parse(owner == null ? "" : owner);
    return shown.getScheme() != null && shown.getScheme().equalsIgnoreCase(origin.getScheme())
        && shown.getHost() != null && shown.getHost().equalsIgnoreCase(origin.getHost())
        && shown.getPort() == origin.getPort();
  }

  private boolean dispatch(final BaseWebView webView, String owner, String method, JSONObject data,
      final String callback) {
    if (TextUtils.isEmpty(method)) {
      return false;
    }
    Activity activity = webView.getContext() instanceof Activity ? (Activity) webView.getContext() : null;
    switch (method) {
      case "setTitle":
        webView.setTitle(data.optString("title"));
        return true;
      case "close":
        webView.removeSelfOrFinish();
        return true;
      case "setRightBtn": {
        TitleBarListener listener = mTitleBarListener != null ? mTitleBarListener : webView.getTitleBarListener();
        if (listener != null) {
          final String text = data.optString("text");
          listener.setRightBtnText(text, TextUtils.isEmpty(callback) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              callJs(webView.getWebView(), callback, new JSONObject());
            }
          });
        }
        return true;
      }
      case "setRightRedDot": {
        TitleBarListener listener = mTitleBarListener != null ? mTitleBarListener : webView.getTitleBarListener();
        if (listener != null) {
          listener.setRightRedDotVisible(data.optBoolean("visible"));
        }
        return true;
      }
      case "getDeviceInfo": {
        JSONObject result = new JSONObject();
        try {
          result.put("result", 1);
          result.put("deviceId", DataUtil.getDeviceId());
          result.put("appId", DataUtil.getAppId());
          result.put("sdkVersion", DataUtil.getSDKVersion());
          result.put("os", "android");
          result.put("osVersion", Build.VERSION.RELEASE);
        } catch (Exception e) {
          Flog.e(TAG, e.getMessage());
        }
        callJs(webView.getWebView(), callback, result);
        return true;
      }
      case "requestPermission": {
        String permission = data.optString("permission");
        if (activity == null || TextUtils.isEmpty(permission)) {
          callJs(webView.getWebView(), callback, resultOf(0, "no permission given"));
          return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
          callJs(webView.getWebView(), callback, resultOf(1, "granted"));
        } else {
          int requestCode = nextRequestCode();
          mPending.put(requestCode, new PendingCall(webView.getWebView(), callback, owner));
          activity.requestPermissions(new String[] {permission}, requestCode);
        }
        return true;
      }
      case "openPage": {
        String url = data.optString("url");
        if (activity == null || TextUtils.isEmpty(url)) {
          callJs(webView.getWebView(), callback, resultOf(0, "no url given"));
          return true;
        }
        int requestCode = nextRequestCode();
        mPending.put(requestCode, new PendingCall(webView.getWebView(), callback, owner));
        Intent intent = new Intent(activity, KwaiWebViewActivity.class);
        intent.putExtra(KwaiWebViewActivity.EXTRA_URL, url);
        intent.putExtra(KwaiWebViewActivity.EXTRA_TITLE, data.optString("title"));
        activity.startActivityForResult(intent, requestCode);
        return true;
      }
      default:
        Flog.d(TAG, "unknown bridge method " + method);
        return false;
    }
  }

  private static JSONObject resultOf(int result, String msg) {
    JSONObject object = new JSONObject();
    try {
      object.put("result", result);
      object.put("error_msg", msg);
    } catch (Exception e) {
      // both keys are plain strings
    }
    return object;
  }

  /**
   * Calls the page's callback function with the answer; nothing without a callback or a page.
   */
  static void callJs(WebView webView, String callback, JSONObject answer) {
    if (webView == null || TextUtils.isEmpty(callback)) {
      return;
    }
    String script = "javascript:" + callback + "(" + (answer == null ? "{}" : answer.toString()) + ")";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webView.evaluateJavascript(script.substring("javascript:".length()), null);
    } else {
      webView.loadUrl(script);
    }
  }

  /**
   * Answers the openPage call that started the activity; other results are not the bridge's.
   */
  public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode,
      Intent data) {
    PendingCall call = mPending.remove(requestCode);
    if (call == null) {
      return;
    }
    JSONObject answer = resultOf(resultCode == Activity.RESULT_OK ? 1 : 0,
        resultCode == Activity.RESULT_OK ? "ok" : "canceled");
    if (data != null && data.getStringExtra("result") != null) {
      try {
        answer.put("data", data.getStringExtra("result"));
      } catch (Exception e) {
        Flog.e(TAG, e.getMessage());
      }
    }
    callJs(call.webView != null ? call.webView : webView, call.callback, answer);
  }

  /**
   * Answers the requestPermission call that asked.
   */
  public void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode,
      String[] permissions, int[] grantResults) {
    PendingCall call = mPending.remove(requestCode);
    if (call == null) {
      return;
    }
    boolean granted = grantResults != null && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    callJs(call.webView != null ? call.webView : webView, call.callback,
        resultOf(granted ? 1 : 0, granted ? "granted" : "denied"));
  }

  /**
   * Back goes back in the page's history, and closes the page when there is none.
   */
  public void onBackPress(WebView webView, Activity activity) {
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else if (activity != null) {
      activity.finish();
    }
  }

  /**
   * A loaded page gets the title bar its bridge calls act on.
   */
  public void onPageLoaded(WebView webView, TitleBarListener listener) {
    mTitleBarListener = listener;
  }

  /**
   * Drops the calls still waiting for the page that closed.
   */
  public void onDestory(String url) {
    Iterator<Map.Entry<Integer, PendingCall>> iterator = mPending.entrySet().iterator();
    while (iterator.hasNext()) {
      PendingCall call = iterator.next().getValue();
      if (url == null || url.equals(call.url)) {
        iterator.remove();
      }
    }
    mTitleBarListener = null;
  }

  /**
   * Puts the game login (game_id, game_token) and the device id into the web cookies of the
   * page's host, so the page is opened as the logged-in player. With withLogin false only the
   * device id is set.
   */
  public void syncCookie(String url, boolean withLogin) {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    Uri uri = Uri.parse(url);
    if (TextUtils.isEmpty(uri.getHost())) {
      return;
    }
    String cookieUrl = uri.getScheme() + "://" + uri.getHost();
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    String did = DataUtil.getDeviceId();
    if (!TextUtils.isEmpty(did)) {
      cookieManager.setCookie(cookieUrl, "did=" + did);
    }
    if (withLogin) {
      String gameId = KwaiUserDispatcher.getInstance().getGameId();
      String gameToken = KwaiUserDispatcher.getInstance().getToken();
      if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(gameToken)) {
        cookieManager.setCookie(cookieUrl, "game_id=" + gameId);
        cookieManager.setCookie(cookieUrl, "game_token=" + gameToken);
      }
    }
    cookieManager.flush();
  }
}
