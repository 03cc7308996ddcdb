package com.kwai.allin.ad;

import java.util.Map;

/**
 * A GET client the host may hand the ad layer (ADApi.setHttpProxy); HttpUtil is the default one.
 */
public interface OnHttpProxy {

    /**
     * Requests url with the given headers and gives the body, or "" on failure, to callBack.
     */
    void onRequest(String url, Map<String, String> header, OnProxyResult callBack);

    /**
     * Requests url with the given headers and returns the body, or "" on failure.
     */
    String onRequest(String url, Map<String, String> header);

    interface OnProxyResult {
        void onResult(String result);
    }
}
