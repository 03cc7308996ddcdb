package com.kwai.common.internal.web;

/**
 * Gets the result of a JS function the game called in its web page: the script's value as a
 * string, or "FAIL" when no web page is open for the client.
 */
public interface AllInWebViewJSBridgeCallListener {
    void onResult(String result);
}
