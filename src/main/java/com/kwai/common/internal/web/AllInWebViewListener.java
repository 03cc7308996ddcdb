package com.kwai.common.internal.web;

/**
 * Receives the messages the page sends through a JS bridge the game registered by name
 * (window.KwaiGame&lt;name&gt;.exec(json)). Called on the main thread.
 */
public interface AllInWebViewListener {
    void didReceiveJSMessage(String json);
}
