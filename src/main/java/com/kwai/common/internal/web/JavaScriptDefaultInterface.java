/*
 * Receives messages from page JavaScript through exec and hands each one to an
 * AllInWebViewListener on the UI thread, unless the game listener for the client id denies
 * requests from the page URL. getBridgeName returns the stored bridge name with a "KwaiGame"
 * prefix.
 */
package com.kwai.common.internal.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.kwai.common.utils.ThreadUtil;

//默认的JS桥接接口，将JS消息转发给AllInWebViewListener
public class JavaScriptDefaultInterface {
    String mBridgeName;
    int mGameWebViewClientId;
    AllInWebViewListener mAllInWebViewListener;
    String mUrl;

    public JavaScriptDefaultInterface(String url, int clientId, String bridgeName, AllInWebViewListener listener) {
        mGameWebViewClientId = clientId;
        mAllInWebViewListener = listener;
        mBridgeName = bridgeName;
        mUrl = url;
    }

    @JavascriptInterface
    public void exec(final String json) {
        // The message passes when there is no manager or listener for the client id, when
        // shouldDenyRequest returns false, or when the URL is empty; it is dropped only for a
        // non-empty URL that the listener denies.
        if (WebViewToGameManager.getGameManager(mGameWebViewClientId) == null || WebViewToGameManager.getGameManager(mGameWebViewClientId).getMyListener() == null || !WebViewToGameManager.getGameManager(mGameWebViewClientId).getMyListener().shouldDenyRequest(mUrl)
                || TextUtils.isEmpty(mUrl)) {
            // JavascriptInterface methods run on a WebView background thread, so delivery is moved
            // to the UI thread.
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    if (mAllInWebViewListener != null) {
                        mAllInWebViewListener.didReceiveJSMessage(json);
                    }
                }
            });
        }
    }


    public String getBridgeName() {
        // For example, a bridge name of "Pay" gives "KwaiGamePay".
        return "KwaiGame" + mBridgeName;
    }


}
