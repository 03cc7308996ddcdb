/*
 * Links a game-side AllInWebViewClient to the web view screens through an integer id. The
 * constructor takes a new id from a static counter and registers the manager in a static map. Web
 * view code finds the manager with getGameManager(id), and this class finds the live BaseWebView
 * with BaseWebView.getBaseWebView(id). myListener forwards load, share and request-deny events to
 * the client's webViewListener. openUrl reuses an open web view, or else opens a full-screen
 * activity or a floating view over the client's activity. destroy drops the client and unregisters
 * the id.
 */
package com.kwai.common.internal.web;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.kwai.common.internal.web.model.AllInWebViewShareOption;
import com.kwai.common.internal.web.model.AllInWebViewWindowStyle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class WebViewToGameManager {
    private AllInWebViewClient client;
    private int gameClientId = 0;
    /**
     * Ids start at 100, and getAndIncrement gives each manager in the process a distinct id.
     */
    private static AtomicInteger sGameClientId = new AtomicInteger(100);
    /**
     * Entries stay here, and keep their client reachable, until destroy() removes them.
     */
    private static Map<Integer, WebViewToGameManager> sGameManager = new HashMap<>();

    public WebViewToGameManager(AllInWebViewClient client){
        gameClientId = sGameClientId.getAndIncrement();
        this.client = client;
        sGameManager.put(gameClientId, this);
    }


    public int getGameClientId() {
        return gameClientId;
    }

    public static WebViewToGameManager getGameManager(int clientId){
        return sGameManager.get(clientId);
    }

    /**
     * Returns the client's own map, so changes to it reach the client; without a client or map it
     * returns a new empty map, so callers never get null.
     */
    public Map<String, AllInWebViewListener> getBridgeMap(){
        if(client != null && client.bridgeMap != null){
            return client.bridgeMap;
        } else {
            return new HashMap<>();
        }
    }

    public static interface WebViewToGameListener{
        void didClickWebViewShareOption(AllInWebViewShareOption shareOption);
        void didFinishLoad();
        void didStartLoad();
        boolean shouldDenyRequest(String url);
    }

    /**
     * Each callback does nothing when the client or its listener is gone; shouldDenyRequest then
     * returns false, so the request is allowed.
     */
    public WebViewToGameListener myListener = new WebViewToGameListener() {

        @Override
        public void didClickWebViewShareOption(AllInWebViewShareOption shareOption) {
            if(client == null || client.webViewListener == null){
                return;
            }
            client.webViewListener.didClickWebViewShareOption(client , shareOption);
        }

        @Override
        public void didFinishLoad() {
            if(client == null || client.webViewListener == null){
                return;
            }
            client.webViewListener.didFinishLoad(client);
        }

        @Override
        public void didStartLoad() {
            if(client == null || client.webViewListener == null){
                return;
            }
            client.webViewListener.didStartLoad(client);
        }

        @Override
        public boolean shouldDenyRequest(String url) {
            if(client == null || client.webViewListener == null){
                return false;
            }
            return client.webViewListener.shouldDenyRequest(client , url);
        }
    };

    public WebViewToGameListener getMyListener(){return myListener;}


    /**
     * js 交互
     */
    public void callJS(final String functionName, JSONObject response, final AllInWebViewJSBridgeCallListener callListener) {
        // Without a web view registered under this id, the callback gets "FAIL" at once; otherwise
        // it gets the string that evaluateJavascript returns.
        BaseWebView baseWebView = BaseWebView.getBaseWebView(gameClientId);
        if(baseWebView == null){
            if(callListener != null){
                callListener.onResult("FAIL");
            }
        }else{
            baseWebView.evaluateJavascript(functionName, response, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if(callListener != null){
                        callListener.onResult(s);
                    }
                }
            });
        }
    }

    /**
     * 关闭webview
     */
    public void close(){
        // Does nothing when no web view is registered for this id.
        BaseWebView baseWebView = BaseWebView.getBaseWebView(gameClientId);
        if(baseWebView != null){
            //关闭baseWebView
            baseWebView.removeSelfOrFinish();
        }
    }

    /**
     * 销毁manager
     */
    public void destroy(){
        // Afterwards myListener calls do nothing and getGameManager(id) returns null; any
        // BaseWebView registration under the id is not changed here.
        client = null;
        sGameManager.remove(gameClientId);
    }

    /**
     * 获取当前webview
     */
    public View getCurrentWebView(){
        return BaseWebView.getBaseWebView(gameClientId);
    }

    public String getCurrentWebViewUrl(){
        BaseWebView baseWebView = BaseWebView.getBaseWebView(gameClientId);
        if (baseWebView != null && baseWebView.getWebView() != null){
            return baseWebView.getWebView().getUrl();
        }
        // Returns an empty string, not null, when there is no web view or no inner WebView.
        return "";
    }

    /**
     * 打开url
     */
    public void openUrl(String url){
        // An empty url, or a client without an activity, ends the call with nothing opened.
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(client == null || client.activity == null){
            return;
        }
        BaseWebView baseWebView = BaseWebView.getBaseWebView(gameClientId);
        // An already open web view for this id just loads the new url instead of opening a second
        // one.
        if(baseWebView != null){
            //加载页面
            baseWebView.loadUrl(url);
        }else{
            AllInWebViewConfig config = client.config;
            //未打开过，打开此页面
            if(config == null || AllInWebViewWindowStyle.FullScreen.equals(config.windowStyle)){
                Intent intent = new Intent(client.activity, AllInWebViewActivity.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("game_webview_id", gameClientId);

                if(config != null){
                    intent.putExtra("hide_toolbar",config.hideToolBar);
                    intent.putExtra("share_options", config.shareValue);
                    // The orientation extra is added only when set, so the activity can tell that
                    // it is absent.
                    if(config.orientation != null)
                        intent.putExtra("orientation", config.orientation.getValue());
                    intent.putExtra("hide_progress", config.hideProgressBar);
                    intent.putExtra("hide_title", config.hideTitle);
                }
                client.activity.startActivity(intent);

            }else {
                // This intent only carries extras into GameStyleFloatWebView and is never started;
                // the only config value passed is hide_progress.
                Intent intent = new Intent();
                intent.putExtra("game_webview_id", gameClientId);
                intent.putExtra("webview_url",url);
                if(config != null){
                    intent.putExtra("hide_progress",config.hideProgressBar);
                }

                FrameLayout decoderView = (FrameLayout) client.activity.getWindow().getDecorView().findViewById(android.R.id.content);
                GameStyleFloatWebView gameStyleFloatWebView = new GameStyleFloatWebView(client.activity, intent);
                int currentScreenWidth = client.activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
                int currentScreenHeight = client.activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();

                // 默认大小为屏幕短边的一半
                int screenShortEdge;
                // By default the window is a square half the shorter screen edge and is centred.
                // For example, on 1920x1080 it is 540x540 at left 690 and top 270.
                if(currentScreenWidth > currentScreenHeight){
                    screenShortEdge = currentScreenHeight;
                }else {
                    screenShortEdge = currentScreenWidth;
                }
                screenShortEdge /= 2;

                int windowWidth = screenShortEdge;
                int windowHeight = screenShortEdge;

                // A configured floating size replaces the default square, and the centring below
                // uses that size.
                if(client.config != null && client.config.getFloatingWindowSize() != null){
                    windowWidth = client.config.getFloatingWindowSize().width;
                    windowHeight = client.config.getFloatingWindowSize().height;
                }

                int leftPadding = (currentScreenWidth - windowWidth) / 2;
                int topPadding = (currentScreenHeight - windowHeight) / 2;

                if(client.config != null && client.config.getFloatWindowTopLeftCornerPoint() != null){
                    // The corner point is a percentage of the screen in integer math. For example,
                    // x = 10 on a 1920 width gives a left margin of 192, replacing the centred
                    // position.
                    leftPadding = currentScreenWidth * client.config.getFloatWindowTopLeftCornerPoint().xAxisComparison / 100;
                    topPadding = currentScreenHeight * client.config.getFloatWindowTopLeftCornerPoint().yAxisComparision / 100;
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(windowWidth , windowHeight);
                layoutParams.leftMargin = leftPadding;
                layoutParams.topMargin = topPadding;

                // The floating view is added to the activity's content FrameLayout, placed by its
                // margins over the game.
                decoderView.addView(gameStyleFloatWebView, layoutParams);
            }
        }
    }
}
