package com.kwai.common.internal.net;

import java.util.Map;

/**
 * Carries out the plain HTTP helpers (BuzNetUtil, NetworkUtil) in place of their own connection
 * code, when the channel SDK supplies one through GlobalConfigListener.getHttpProxy(). Each
 * method returns the body of a 200 answer, or null.
 */
public interface HttpProxy {

    /**
     * GET url with params added to the query.
     */
    String get(String url, Map<String, String> params, Map<String, String> headers);

    /**
     * POST of data as a JSON body, params added to the query.
     */
    String postData(String url, Map<String, String> params, String data, Map<String, String> headers);

    /**
     * POST of a urlencoded form made of params.
     */
    String postFrom(String url, Map<String, String> params, Map<String, String> headers);

    /**
     * POST of a JSON object made of params.
     */
    String postFormJSON(String url, Map<String, String> params, Map<String, String> headers);

    /**
     * Cookies added to every later request; null stops adding them.
     */
    void setOnceCookie(Map<String, String> cookie);
}
