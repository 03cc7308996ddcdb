/*
 * Builds configured OkHttpClient instances and keeps one shared default client through a lazily
 * loaded singleton. Each client gets second-based timeouts, caller interceptors, a cookie jar and
 * the `allin.server` setting applied. The default and per-cookie clients both add
 * `HttpCostInterceptor` as a network interceptor, so it runs for each network exchange rather than
 * once per call.
 */
package com.kwai.common.internal.net;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class KwaiOKHttpManager {

    /**
     * 120 seconds when `isUserTest` is set, otherwise 10 seconds. Both factory shortcuts below
     * pass this connect value for the read timeout as well.
     */
    private long mDefaultConnectTimeOut = KwaiGameConstant.isUserTest ? 120 : 10;
    private long mDefaultReadTimeOut = KwaiGameConstant.isUserTest ? 120 : 10;
    private OkHttpClient mOkHttpClient;

    /**
     * `loadForRequest` takes the list from `KwaiHttpRequest.getDefaultCookie` and adds each map
     * entry to it as a host-only cookie for the request's host. `saveFromResponse` only logs, so
     * cookies sent back by servers are not kept between calls.
     */
    private CookieJar createCookieJar(final Map<String, String> cookiesMap) {
        return new CookieJar() {
            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = KwaiHttpRequest.getDefaultCookie(url);
                for (Map.Entry<String, String> entry : cookiesMap.entrySet()) {
                    cookies.add(new Cookie.Builder().hostOnlyDomain(url.host()).name(entry.getKey()).value(entry.getValue()).build());
                }
                return cookies;
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                Flog.d("KwaiOKHttpManager", "saveFromResponse");
            }
        };
    }

    /**
     * The holder class is initialized on the first `ins()` call, so the instance is created lazily
     * and exactly once by class loading.
     */
    private static class KwaiOKHttpManagerHolder {
        private static KwaiOKHttpManager INSTANCE = new KwaiOKHttpManager();
    }

    public static KwaiOKHttpManager ins() {
        return KwaiOKHttpManagerHolder.INSTANCE;
    }

    private KwaiOKHttpManager() {

    }

    /**
     * Both interceptor lists and the cookie map must be non-null. The lists are iterated here, and
     * the map is read on every request.
     */
    public OkHttpClient createOKHttpClient(List<Interceptor> interceptors,
                                           List<Interceptor> networkInterceptors,
                                           Map<String, String> cookies, long connectTimeOut, long readTimeOut) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(connectTimeOut, TimeUnit.SECONDS);
        builder.readTimeout(readTimeOut, TimeUnit.SECONDS);
        builder.cookieJar(createCookieJar(cookies));
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        for (Interceptor networkInterceptor : networkInterceptors) {
            builder.addNetworkInterceptor(networkInterceptor);
        }
        // sends the requests to the stand-in server when the allin.server setting is present
        OkHttpManager.applyServerSetting(builder);
        return builder.build();
    }

    /**
     * Built on first call and reused after that. It sends no extra cookies beyond the defaults.
     */
    public OkHttpClient getDefaultOKHttpClient() {
        if (mOkHttpClient == null) {
            List<Interceptor> interceptors = new ArrayList<>();
            interceptors.add(new HttpCostInterceptor());
            mOkHttpClient = createOKHttpClient(Collections.<Interceptor>emptyList(), interceptors,
                    Collections.<String, String>emptyMap(), mDefaultConnectTimeOut, mDefaultConnectTimeOut);
        }
        return mOkHttpClient;
    }

    /**
     * Builds a new client on every call, so callers needing per-request cookies should reuse the
     * returned client.
     */
    public OkHttpClient createOKHttpClient(final Map<String, String> cookiesMap) {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new HttpCostInterceptor());
        return createOKHttpClient(Collections.<Interceptor>emptyList(), interceptors, cookiesMap,
                mDefaultConnectTimeOut, mDefaultConnectTimeOut);
    }
}
