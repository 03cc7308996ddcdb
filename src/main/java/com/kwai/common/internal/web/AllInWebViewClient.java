package com.kwai.common.internal.web;

import android.app.Activity;
import android.view.View;

import com.kwai.common.internal.web.model.AllInWebViewShareOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's handle on one web page: it opens the page (full screen or floating, as the config
 * says), registers the JS bridges the page may call, calls the page's JS functions and hears
 * about loading and the share buttons through its WebViewListener.
 */
public class AllInWebViewClient {
    public Activity activity;
    public AllInWebViewConfig config;
    public WebViewListener webViewListener;
    /** JS bridges by name; the page reaches each as window.KwaiGame&lt;name&gt;. */
    public Map<String, AllInWebViewListener> bridgeMap = new HashMap<>();

    private WebViewToGameManager manager;

    /**
     * Loading and share events of the page. Called on the main thread.
     */
    public interface WebViewListener {
        void didClickWebViewShareOption(AllInWebViewClient client, AllInWebViewShareOption shareOption);

        void didFinishLoad(AllInWebViewClient client);

        void didStartLoad(AllInWebViewClient client);

        boolean shouldDenyRequest(AllInWebViewClient client, String url);
    }

    public AllInWebViewClient(Activity activity, AllInWebViewConfig config, WebViewListener webViewListener) {
        this.activity = activity;
        this.config = config;
        this.webViewListener = webViewListener;
        this.manager = new WebViewToGameManager(this);
    }

    /**
     * Registers a JS bridge before the page is opened. A null listener removes the bridge.
     */
    public void registerBridge(String bridgeName, AllInWebViewListener listener) {
        if (bridgeName == null) {
            return;
        }
        if (listener == null) {
            bridgeMap.remove(bridgeName);
        } else {
            bridgeMap.put(bridgeName, listener);
        }
    }

    public int getClientId() {
        return manager.getGameClientId();
    }

    public void openUrl(String url) {
        manager.openUrl(url);
    }

    public void callJS(String functionName, JSONObject params, AllInWebViewJSBridgeCallListener listener) {
        manager.callJS(functionName, params, listener);
    }

    public String getCurrentUrl() {
        return manager.getCurrentWebViewUrl();
    }

    public View getCurrentWebView() {
        return manager.getCurrentWebView();
    }

    public void close() {
        manager.close();
    }

    /**
     * Ends this client: later calls and page events reach nobody. Close the page first.
     */
    public void destroy() {
        manager.destroy();
        webViewListener = null;
        activity = null;
    }
}
