package com.kwai.opensdk.allin.internal.utils;

import java.util.Map;

/**
 * Blocking HTTP calls of the channel SDK, with the SDK's default headers. The calls go through
 * BuzNetUtil (and so through the host's HttpProxy once one is registered); each returns the body,
 * or null when the request failed.
 */
public final class NetUtil {
    private NetUtil() {
    }

    public static Map<String, String> getDefaultHeaders() {
        return HeaderUtils.getDefaultHeaders();
    }

    public static String get(String url, Map<String, String> params, Map<String, String> headers) {
        return BuzNetUtil.get(url, params, headers);
    }

    /** Posts the params as a urlencoded form. */
    public static String postFrom(String url, Map<String, String> params, Map<String, String> headers) {
        return BuzNetUtil.postFrom(url, params, headers);
    }

    /** Posts the params as one JSON object. */
    public static String postFormJSON(String url, Map<String, String> params, Map<String, String> headers) {
        return BuzNetUtil.postFormJSON(url, params, headers);
    }
}
